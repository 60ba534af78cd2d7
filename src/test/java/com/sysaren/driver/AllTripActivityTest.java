/*
 * Drives the trip list end to end. Each test starts a fresh backend from its seed data, points the
 * app at it and signs in driver 7, then launches AllTripActivity through the launcher intent. It
 * then reads cards, menu, preferences and the backend's stored trips and drivers. Requests run at
 * once, but their answers wait on the main looper, so every action is followed by Host.settle()
 * before anything is checked. The expected names, numbers and trip ids come from that seed data.
 */
package com.sysaren.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AllTripActivityTest {

    private Backend backend;
    private AllTripActivity activity;
    /**
     * The default preferences hold the profile, duty and accepted-trip values, while Host.signIn
     * writes the driver id into the separate "Pref" file.
     */
    private final SharedPreferences userPref = PreferenceManager.getDefaultSharedPreferences(Host.context());

    @Before
    public void startBackend() throws Exception {
        // A new backend for every test, so a trip accepted or rejected in one test does not carry
        // into the next.
        backend = new Backend(Paths.get(Backend.SEED));
        Host.pointAt(backend.start(0));
        Host.signIn("7");
    }

    @After
    public void stopBackend() {
        // Runs after every test, whether it passed or failed.
        backend.stop();
    }

    private void launch() {
        activity = Host.launch();
    }

    /**
     * Lays the list out again on each call, so it returns the card as currently bound, for example
     * after a reload.
     */
    private View card(int position) {
        return Host.card((RecyclerView) activity.findViewById(R.id.recycler_view), position);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private int visibility(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    private View screen() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * The menu's views sit in the content tree that SlidingMenu.attachToActivity builds, so they
     * are found from the content view even while the menu is closed.
     */
    private View menu(int id) {
        return screen().findViewById(id);
    }

    @Test
    public void launcherShowsMenuWithDriverProfileAndTripList() {
        Intent launcher = Host.context().getPackageManager().getLaunchIntentForPackage("com.sysaren.driver");
        assertEquals(AllTripActivity.class.getName(), launcher.getComponent().getClassName());
        launch();
        assertTrue(activity.findViewById(R.id.layout_slidemenu).isShown());
        assertTrue(activity.findViewById(R.id.recycler_view).isShown());
        assertEquals("Ravi Kumar", text(screen(), R.id.txt_user_name));
        assertEquals("9800000001", text(screen(), R.id.txt_user_number));
        assertTrue(((Switch) menu(R.id.switch_driver_status)).isChecked());
        assertEquals("9800000011", userPref.getString("secone", ""));
        assertEquals("9800000012", userPref.getString("sectwo", ""));
        assertEquals("ravi123", userPref.getString("password", ""));
        assertEquals("Sedan", userPref.getString("carType", ""));
        // the other driver's trip is not listed
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void cardsFollowTheTripRules() {
        launch();
        // Card positions as the tests use them: 0 a waiting city ride, 1 a waiting out-station
        // trip, 2 a completed 12-hour booking, 3 a rejected trip, 4 Nina Paul's trip.
        View cityRide = card(0);
        assertEquals(View.VISIBLE, cityRide.getVisibility());
        assertEquals("City Ride", text(cityRide, R.id.ctype));
        assertEquals("MG Road", text(cityRide, R.id.txt_pickup_point_val));
        assertEquals("City Mall", text(cityRide, R.id.txt_drop_point_val));
        assertEquals("2026-12-16 09:30", text(cityRide, R.id.txt_booking_date_val));
        assertEquals("250", text(cityRide, R.id.totalPrice));
        assertEquals("Asha Rao", text(cityRide, R.id.riderName));
        assertEquals("9811111111", text(cityRide, R.id.riderNumber));
        assertEquals(View.VISIBLE, visibility(cityRide, R.id.userVerified));
        // A waiting trip shows arlayout and hides statuslayout; the completed and rejected cards
        // below hide arlayout and carry a status text instead.
        assertEquals(View.VISIBLE, visibility(cityRide, R.id.arlayout));
        assertEquals(View.GONE, visibility(cityRide, R.id.statuslayout));

        View outStation = card(1);
        assertEquals("Out Station", text(outStation, R.id.ctype));
        assertEquals(View.GONE, visibility(outStation, R.id.userVerified));

        View twelveHour = card(2);
        assertEquals("12 Hr Booking", text(twelveHour, R.id.ctype));
        assertEquals("Trip Completed", text(twelveHour, R.id.statustext));
        assertEquals(View.GONE, visibility(twelveHour, R.id.arlayout));

        View rejected = card(3);
        assertEquals("Ride Rejected by you", text(rejected, R.id.statustext));
        assertEquals(View.GONE, visibility(rejected, R.id.arlayout));
    }

    @Test
    public void offDutyHidesWaitingTrips() {
        // Set before launch because the screen reads the duty state from this preference as it
        // starts.
        userPref.edit().putString("onduty", "0").commit();
        launch();
        assertFalse(((Switch) menu(R.id.switch_driver_status)).isChecked());
        assertEquals(Host.context().getString(R.string.off_duty), text(screen(), R.id.txt_driver_status));
        // Hidden cards keep their adapter positions, so cards 3 and 4 are still the rejected trip
        // and the last one.
        assertEquals(View.GONE, card(0).getVisibility());
        assertEquals(View.GONE, card(1).getVisibility());
        assertEquals("Ride Rejected by you", text(card(3), R.id.statustext));
        assertEquals("Nina Paul", text(card(4), R.id.riderName));

        // a rejected round trip taken back opens as a round trip
        card(3).findViewById(R.id.accptride).performClick();
        Host.settle();
        // getIntExtra falls back to 0, so a missing extra fails this check rather than passing it.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("isRoundTrip", 0));
    }

    @Test
    public void dutySwitchUpdatesLabelPreferenceAndServer() {
        launch();
        Switch duty = (Switch) menu(R.id.switch_driver_status);
        TextView label = (TextView) menu(R.id.txt_driver_status);
        assertEquals(Host.context().getString(R.string.on_duty), label.getText().toString());

        // Each click flips the switch, then the label, the local onduty value and the driver's
        // isActive on the backend are checked; isActive is asserted as the reverse of onduty in
        // both directions.
        duty.performClick();
        Host.settle();
        assertEquals(Host.context().getString(R.string.off_duty), label.getText().toString());
        assertEquals("0", userPref.getString("onduty", ""));
        assertEquals("1", backend.driver("7").get("isActive"));

        duty.performClick();
        Host.settle();
        assertEquals(Host.context().getString(R.string.on_duty), label.getText().toString());
        assertEquals("1", userPref.getString("onduty", ""));
        assertEquals("0", backend.driver("7").get("isActive"));
    }

    @Test
    public void acceptOpensTheTripAndClosesTheList() {
        launch();
        card(1).findViewById(R.id.accptride).performClick();
        // Runs one queued task at a time and stops as soon as the list starts finishing, so the
        // dialog is checked at that moment rather than after every later task.
        while (!activity.isFinishing() && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // the list closes with no loading dialog left on it
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Now the rest of the queue runs, bringing the backend's status change, the stored trip id
        // and the reloaded list.
        Host.settle();
        assertEquals("Accepted", backend.trip("102").get("status"));
        assertEquals("102", userPref.getString("id", ""));
        // the list reloads the signed-in driver's trips
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        Intent tracker = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackerActivity.class.getName(), tracker.getComponent().getClassName());
        // The extras carry trip 102's pickup and drop as strings, the rider's user name and the
        // trip kind, which TrackerActivity reads.
        assertEquals("12.9756", tracker.getStringExtra("lat"));
        assertEquals("77.6050", tracker.getStringExtra("lon"));
        assertEquals("12.3052", tracker.getStringExtra("droplat"));
        assertEquals("76.6552", tracker.getStringExtra("droplon"));
        assertEquals("102", tracker.getStringExtra("id"));
        assertEquals("vikram.s", tracker.getStringExtra("username"));
        assertEquals(1, tracker.getIntExtra("isRoundTrip", 0));
        assertEquals("no", tracker.getStringExtra("isTwalve"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectReloadsTheListWithTheTripRejected() {
        launch();
        card(0).findViewById(R.id.rejectRide).performClick();
        Host.settle();
        assertEquals("Rejected By Driver", backend.trip("101").get("status"));
        View rejected = card(0);
        assertEquals(View.VISIBLE, rejected.getVisibility());
        assertEquals("Ride Rejected by you", text(rejected, R.id.statustext));
        assertEquals(View.GONE, visibility(rejected, R.id.arlayout));
        assertFalse(activity.isFinishing());

        // the reloaded list keeps each trip's user for the accepted trip
        card(1).findViewById(R.id.accptride).performClick();
        Host.settle();
        assertEquals("vikram.s", shadowOf(activity).getNextStartedActivity().getStringExtra("username"));
        // The accepted trip's user name is also kept in the default preferences.
        assertEquals("vikram.s", userPref.getString("userName", ""));
    }

    @Test
    public void alarmSendsTheSignedInDriversPositionOnly() {
        // Granted before launch, and only fine location, the permission GPSTracker checks before
        // reading a position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) Host.context().getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix, so the first provider read already gives a position.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(12.9716, 77.5946));
        launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm repeats every 10 000 ms.
        assertEquals(10 * 1000, alarm.getIntervalMs());

        alarms.fireAlarm(alarm);
        Host.settle();
        // Firing once sent the GPS fix to the backend for driver 7, the id stored in "Pref".
        assertEquals("12.9716", backend.driver("7").get("lat"));
        assertEquals("77.5946", backend.driver("7").get("lon"));

        // With no driverid in "Pref" and a new fix at 13.0, 78.0, the next firing must leave
        // driver 7 at 12.9716: nothing is sent without a signed-in driver.
        Host.context().getSharedPreferences("Pref", Context.MODE_PRIVATE).edit().remove("driverid").commit();
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(13.0, 78.0));
        // a repeating alarm fired stands again as the next one
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.settle();
        assertEquals("12.9716", backend.driver("7").get("lat"));
    }

    @Test
    public void slideMenuOpensAndItsEntriesOpenTheirScreens() {
        launch();
        View name = menu(R.id.txt_user_name);
        assertFalse(name.isShown());
        // A tap on layout_slidemenu toggles the menu, so its views become shown.
        activity.findViewById(R.id.layout_slidemenu).performClick();
        assertTrue(name.isShown());

        // the screen already shown only closes the menu
        menu(R.id.menu_all_trip).performClick();
        assertFalse(name.isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.layout_slidemenu).performClick();
        menu(R.id.menu_emergency).performClick();
        assertFalse(name.isShown());
        assertEquals(EmergencyRequest.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Package-private and static so that EmergencyRequestTest can build its network fix with it.
     */
    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
