/*
 * Builds TrackerActivity from a hand-made intent carrying an accepted trip's extras, then checks
 * its three labels and its end button. Both isTwalve "yes" and isRoundTrip 1 are set, so the test
 * also pins that the 12-hour label wins.
 */
package com.sysaren.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerActivityTest {

    @Test
    public void showsTheAcceptedTripAndEndsItIntoItsBill() {
        // the extras that RideAdapter's Accept hands on
        Intent trip = new Intent(Host.context(), TrackerActivity.class).putExtra("lat", "12.9784").putExtra("lon", "77.6408")
                .putExtra("droplat", "12.3052").putExtra("droplon", "76.6552").putExtra("id", "103")
                .putExtra("username", "meera.i").putExtra("isRoundTrip", 1).putExtra("isTwalve", "yes");
        TrackerActivity activity = Robolectric.buildActivity(TrackerActivity.class, trip).setup().get();
        assertEquals("12 Hr Booking", ((TextView) activity.findViewById(R.id.tripType)).getText().toString());
        assertEquals("Pickup: 12.9784, 77.6408", ((TextView) activity.findViewById(R.id.tripPickup)).getText().toString());
        assertEquals("Drop: 12.3052, 76.6552", ((TextView) activity.findViewById(R.id.tripDrop)).getText().toString());

        // Ending the trip starts BillActivity and finishes this screen.
        activity.findViewById(R.id.endTrip).performClick();
        Intent bill = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());
        // The id is the only extra the bill needs; the other trip extras are not passed on.
        assertEquals("103", bill.getExtras().getString("id"));
        assertTrue(activity.isFinishing());
    }
}
