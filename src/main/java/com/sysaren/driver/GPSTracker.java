/*
 * Takes one reading at construction and keeps it: nothing asks for location updates, so a fresh
 * position needs a new GPSTracker, and both getters read that same stored Location.
 */
package com.sysaren.driver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * The device's position: the last fix of the GPS provider, else of the network provider;
 * 0, 0 while there is none or the app may not read the location.
 */
public class GPSTracker {

    Location location;

    public GPSTracker(Context context) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getLastKnownLocation returns a cached fix or null without waiting for a new one;
        // EmergencyRequestTest sets only a network fix to reach the fallback below.
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
