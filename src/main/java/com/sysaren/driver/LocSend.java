/*
 * Receives the repeating broadcast scheduled by AllTripActivity.registerAlarm and posts the
 * driver's current latitude and longitude together with the stored driver id.
 */
package com.sysaren.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

public class LocSend extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Broadcast", "Hell I am Up");
        SharedPreferences pref1 = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // "la" marks an absent driver id, so no location is sent until an id has been stored.
        if( !(pref1.getString("driverid","la").equals("la"))){
            GPSTracker tracker = new GPSTracker(context);
            double latitude = tracker.getLatitude();
            double longitude = tracker.getLongitude();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id",pref1.getString("driverid","la"));
            // Doubles are sent as their default string form; for example, 12.5 becomes "12.5".
            map.put("lat",latitude+"");
            map.put("lon",longitude+"");
            // The task is created with false, and the server response is only logged.
            PostResponseAsyncTask task = new PostResponseAsyncTask(context, map, false, new AsyncResponse() {
                @Override
                public void processFinish(String s) {
                    Log.d("Driver Loc",s);
                }
            });
            task.execute("https://www.backend.example/updateDriverLoc.php");

        }
    }
}
