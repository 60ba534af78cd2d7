/*
 * Exercises the emergency screen. On create it asks for SMS permission, and its button texts the
 * two contacts saved in the default preferences with a map link to the current position. It then
 * opens the trip list with that position and finishes. Permissions and the location fix are set
 * after the activity is built, so the click, not the launch, reads them.
 */
package com.sysaren.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class EmergencyRequestTest {

    @Test
    public void asksForSmsThenTextsTheSavedContactsWithThePosition() {
        // the contacts that the driver's profile saved
        PreferenceManager.getDefaultSharedPreferences(Host.context()).edit()
                .putString("secone", "9800000011").putString("sectwo", "9800000012").commit();
        EmergencyRequest activity = Robolectric.buildActivity(EmergencyRequest.class).setup().get();
        // The permission is not granted yet, so building the activity must have requested SEND_SMS
        // and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION);
        // no GPS fix: the network provider's position is taken
        LocationManager locationManager = (LocationManager) Host.context().getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider has a fix, so the position has to come from it.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, AllTripActivityTest.location(12.5, 77.25));
        activity.findViewById(R.id.btn).performClick();

        // Only the last sent message can be read, and it went to the second contact, sectwo.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9800000012", sms.getDestinationAddress());
        // The doubles 12.5 and 77.25 appear after daddr= as 12.5,77.25.
        assertEquals("I am in danger and my location is this http://maps.google.com/maps?daddr=12.5,77.25", sms.getText());
        Intent tripList = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllTripActivity.class.getName(), tripList.getComponent().getClassName());
        // The latitude also travels to the trip list as a double extra named PickupLatitude.
        assertEquals(12.5, tripList.getDoubleExtra("PickupLatitude", 0), 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoContactsSavedTheScreenStillGoesBackToTheTrips() {
        // Cleared first, so a message seen afterwards can only come from this test's click.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        EmergencyRequest activity = Robolectric.buildActivity(EmergencyRequest.class).setup().get();
        // No contacts and no permissions are set here, yet the button still leads to the trip
        // list.
        activity.findViewById(R.id.btn).performClick();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(AllTripActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
