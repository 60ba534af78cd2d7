/*
 * Sends an emergency SMS with the driver's current coordinates to up to two stored contacts, then
 * returns to the trip list. The contacts are the "secone" and "sectwo" entries that
 * AllTripActivity caches in default preferences. On API 23 and above it asks for SEND_SMS at
 * start-up if that permission has not already been granted.
 */
package com.sysaren.driver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;

public class EmergencyRequest extends AppCompatActivity {

    double PickupLongtude;
    double PickupLatitude;
    Button emergencyButton ;
    SharedPreferences userPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_request);
        userPref = PreferenceManager.getDefaultSharedPreferences(this);
        emergencyButton = (Button) findViewById(R.id.btn);
        // Runtime permissions only exist above LOLLIPOP_MR1 (API 22); on older versions SEND_SMS
        // is granted at install time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!checkIfAlreadyhavePermission()) {
                requestForSpecificPermission();
            }
        }
        emergencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create class object
                GPSTracker gpsTracker = new GPSTracker(EmergencyRequest.this);
                // The coordinates are read from GPSTracker at the moment of the tap, not at
                // start-up.
                PickupLatitude = gpsTracker.getLatitude();
                PickupLongtude = gpsTracker.getLongitude();
                //sending message
                SmsManager sms = SmsManager.getDefault();
                // Each contact is messaged only if a non-empty number is stored, so zero, one or
                // two messages may go out.
                if (!userPref.getString("secone","").isEmpty()) {
                    sms.sendTextMessage(userPref.getString("secone",""), null, "I am in danger and my location is this http://maps.google.com/maps?daddr="+PickupLatitude+","+PickupLongtude, null, null);
                }
                if (!userPref.getString("sectwo","").isEmpty()) {
                    sms.sendTextMessage(userPref.getString("sectwo",""), null, "I am in danger and my location is this http://maps.google.com/maps?daddr="+PickupLatitude+","+PickupLongtude, null, null);
                }
                // The coordinates are passed as double extras, and this screen is finished so that
                // back navigation does not return to it.
                Intent allTrips = new Intent(EmergencyRequest.this,AllTripActivity.class);
                allTrips.putExtra("PickupLatitude",PickupLatitude);
                allTrips.putExtra("PickupLongtude",PickupLongtude);
                startActivity(allTrips);
                EmergencyRequest.this.finish();

            }
        });
    }
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestForSpecificPermission() {
        // Request code 101 must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.SEND_SMS}, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                }
                break;
            default:
                // Any other request code is passed to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
