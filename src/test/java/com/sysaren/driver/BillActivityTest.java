/*
 * Opens BillActivity for a trip id and checks the bill it fills in from the backend's answer. Each
 * test starts its own backend, lets the request finish while the backend runs, then stops it. The
 * last test checks the screen when no server answers.
 */
package com.sysaren.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.net.ServerSocket;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BillActivityTest {

    private BillActivity open(String tripId) {
        // setup() runs the lifecycle up to resumed, which starts the request; settle then delivers
        // its answer before the caller reads any view.
        BillActivity activity = Robolectric.buildActivity(BillActivity.class,
                new Intent(Host.context(), BillActivity.class).putExtra("id", tripId)).setup().get();
        Host.settle();
        return activity;
    }

    private BillActivity billFromBackend(String tripId) throws Exception {
        Backend backend = new Backend(Paths.get(Backend.SEED));
        Host.pointAt(backend.start(0));
        try {
            return open(tripId);
        } finally {
            // The backend stops only after open has settled, so the bill is already filled;
            // finally stops it even when open throws.
            backend.stop();
        }
    }

    private static String text(BillActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void twelveHourBookingBillAndBackToTheTripList() throws Exception {
        BillActivity bill = billFromBackend("103");
        assertEquals("meera.i", text(bill, R.id.userName));
        assertEquals("Indiranagar", text(bill, R.id.pickUpPoint));
        assertEquals("Indiranagar", text(bill, R.id.dropUpPoint));
        // Fare 1600 plus the 12-hour charge of 200 gives the total of 1800; both charge labels
        // keep their leading space.
        assertEquals("1600", text(bill, R.id.amt));
        assertEquals(" INR 200", text(bill, R.id.waitamt));
        assertEquals(" INR 1800", text(bill, R.id.totalamt));
        assertEquals("12 Hr Booking Charge :", text(bill, R.id.waitingblock));

        bill.onBackPressed();
        assertEquals(AllTripActivity.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void waitingChargeIsTakenOffTheFare() throws Exception {
        BillActivity bill = billFromBackend("105");
        // Trip 105 carries a waiting charge of 50, shown under the WAITING label instead of the
        // 12-hour one.
        assertEquals("600", text(bill, R.id.amt));
        assertEquals(" INR 50", text(bill, R.id.waitamt));
        assertEquals("WAITING AMOUNT:", text(bill, R.id.waitingblock));
    }

    @Test
    public void failedRequestLeavesTheScreenUp() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Host.pointAt(closedPort);
        BillActivity bill = open("103");
        assertFalse(bill.isFinishing());
        assertEquals("", text(bill, R.id.totalamt));
    }
}
