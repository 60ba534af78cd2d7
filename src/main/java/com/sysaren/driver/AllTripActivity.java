/*
 * Shows the signed-in driver's trip history, with a left sliding menu that carries the driver's
 * profile and an on/off duty switch. It reads the driver id from the private "Pref" file and uses
 * it in three POST requests: profile details, the trip list and duty-status updates. The profile
 * response fills the menu labels and caches the emergency contacts and other fields in default
 * preferences, where EmergencyRequest later reads them. The trip response fills rideList behind
 * the RecyclerView adapter. Creating the activity also schedules the repeating LocSend broadcast
 * that reports the driver's location.
 */
package com.sysaren.driver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sysaren.driver.Adapter.RideAdapter;
import com.sysaren.driver.Adapter.RideData;
import com.sysaren.driver.utils.Common;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllTripActivity extends AppCompatActivity {

    Switch driver_status;
    /**
     * Default preferences hold the "onduty" flag ("1" or "0") and the profile values cached from
     * the profile response.
     */
    SharedPreferences userPref;
    TextView switch_driver_status;
    /**
     * Handed to RideAdapter while still empty; only the trip-list callback appends to it.
     */
    private List<RideData> rideList = new ArrayList<>();

    private RecyclerView recyclerView;
    private RideAdapter mAdapter;
    SlidingMenu slidingMenu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_trip);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        RelativeLayout layout_slidemenu= (RelativeLayout) findViewById(R.id.layout_slidemenu);
        userPref = PreferenceManager.getDefaultSharedPreferences(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The menu is built and attached first, because the menu views looked up below, and inside
        // the async callbacks, come from left_menu and only exist after setMenu.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.slide_menu_width);
        slidingMenu.setFadeDegree(0.2f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.left_menu);

        Common common = new Common();
        common.SlideMenuDesign(slidingMenu,this,"All trip");

        // The driver id is read from the private "Pref" file; if no id is stored, an empty string
        // is sent as the id.
        SharedPreferences pref1 = getApplicationContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        HashMap<String,String> driverData = new HashMap<String, String>();
        driverData.put("id",pref1.getString("driverid",""));
        PostResponseAsyncTask task = new PostResponseAsyncTask(this, driverData, true, new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                try {
                    // The response must be a JSON array. Every element overwrites the same labels
                    // and keys, so the last element wins. A missing key throws JSONException and
                    // stops the loop, leaving any earlier writes in place.
                    JSONArray jsonArray = new JSONArray(s);
                    for(int i = 0 ; i < jsonArray.length() ; i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        TextView driver_name = (TextView) slidingMenu.findViewById(R.id.txt_user_name);
                        driver_name.setText(jsonObject.getString("name"));
                        TextView driver_number = (TextView) slidingMenu.findViewById(R.id.txt_user_number);
                        driver_number.setText(jsonObject.getString("mobile"));
                        SharedPreferences.Editor editor = userPref.edit();
                        // The server field "secno" is stored under "secone". EmergencyRequest
                        // reads "secone" and "sectwo" as SMS recipients.
                        editor.putString("secone", jsonObject.getString("secno"));
                        editor.putString("sectwo", jsonObject.getString("sectwo"));
                        editor.putString("password", jsonObject.getString("password"));
                        editor.putString("carType", jsonObject.getString("carType"));
                        editor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute("https://www.backend.example/cD.php");

        driver_status = (Switch) slidingMenu.findViewById(R.id.switch_driver_status);
        switch_driver_status  = (TextView) slidingMenu.findViewById(R.id.txt_driver_status);
        // A missing flag defaults to "1", so a driver with no saved status starts on duty. The
        // switch is set before its listener is attached below, so restoring the state never posts
        // a status update; for "0" the switch is left untouched.
        if ( userPref.getString("onduty","1").equals("1")){
            driver_status.setChecked(true);
            switch_driver_status.setText(getResources().getString(R.string.on_duty));
        }
        mAdapter = new RideAdapter(rideList,this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);


        driver_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle saves the new flag locally, then posts the driver id and an isActive
                // value to the driver-status endpoint. The response is only logged, so a failed
                // request still leaves the local flag changed.
                if(isChecked){
                    switch_driver_status.setText(getResources().getString(R.string.on_duty));
                    SharedPreferences.Editor editor = userPref.edit();
                    editor.putString("onduty", "1");
                    editor.apply();
                    SharedPreferences pref1 = getApplicationContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
                    HashMap<String,String> mapData = new HashMap<String, String>();
                    pref1.getString("username","");
                    mapData.put("id",pref1.getString("driverid",""));
                    mapData.put("isActive","0");
                    PostResponseAsyncTask task = new PostResponseAsyncTask(AllTripActivity.this, mapData, true, new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            Log.d("Alex Data",s+" Hello");
                        }
                    });
                    task.execute("https://www.backend.example/setdriver.php");
                }

                else{
                    switch_driver_status.setText(getResources().getString(R.string.off_duty));
                    driver_status.setChecked(false);
                    SharedPreferences.Editor editor = userPref.edit();
                    editor.putString("onduty", "0");
                    editor.apply();
                    SharedPreferences pref1 = getApplicationContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
                    HashMap<String,String> mapData = new HashMap<String, String>();
                    mapData.put("id",pref1.getString("driverid",""));
                    mapData.put("isActive","1");
                    PostResponseAsyncTask task = new PostResponseAsyncTask(AllTripActivity.this, mapData, true, new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            Log.d("Alex Data",s);
                        }
                    });
                    task.execute("https://www.backend.example/setdriver.php");
                }

            }
        });

        // Fetches the trip list with the same driver id taken from pref1.
        HashMap<String,String> mapData = new HashMap<String, String>();
        mapData.put("id",pref1.getString("driverid",""));
        PostResponseAsyncTask tripTask = new PostResponseAsyncTask(AllTripActivity.this, mapData, true, new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                Log.d("Alex Data",s);
                try {
                    // Each array element becomes one RideData appended to rideList.
                    // notifyDataSetChanged sits after the loop inside the try, so if a key is
                    // missing, the rows already appended are in the list but the adapter is not
                    // told about them.
                    JSONArray jsonArray = new JSONArray(s);
                    for(int i = 0 ; i < jsonArray.length() ; i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Log.d("Ben Data",jsonObject.getString("id"));
                        Log.d("Ben Data",jsonObject.getString("pickup"));
                        Log.d("Ben Data",jsonObject.getString("droppoint"));
                        Log.d("Ben Data",jsonObject.getString("distance"));
                        Log.d("Ben Data",jsonObject.getString("totalprice"));
                        RideData data = new RideData(jsonObject.getString("id"),jsonObject.getString("status"),jsonObject.getString("pickup"),jsonObject.getString("droppoint"),
                                jsonObject.getString("totalprice"),jsonObject.getString("distance"),jsonObject.getString("date"));
                        data.setPicLat(jsonObject.getString("piclat"));
                        data.setPicLon(jsonObject.getString("piclon"));
                        data.setDropLat(jsonObject.getString("droplat"));
                        data.setDropLon(jsonObject.getString("droplon"));
                        data.setUserData(jsonObject.getString("userName"));
                        data.setRiderName(jsonObject.getString("riderName"));
                        data.setRiderNumber(jsonObject.getString("riderNumber"));
                        data.setIsTwelve(jsonObject.getString("twelve"));
                        data.setIsVerified(jsonObject.getString("verified"));
                        // "isRoundTrip" must be a whole-number string. Integer.valueOf throws
                        // NumberFormatException for anything else, and that exception is not
                        // caught by the JSONException handler.
                        data.setIsRoundTrip(Integer.valueOf(jsonObject.getString("isRoundTrip")));
                        rideList.add(data);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        tripTask.execute("https://www.backend.example/showtripdriver.php");


        // Tapping this layout opens or closes the sliding menu.
        layout_slidemenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });
        // Runs on every creation of the activity. Repeat calls replace the existing alarm instead
        // of adding another (see registerAlarm).
        registerAlarm(this);
    }

    /**
     * Schedules LocSend to fire repeatedly, waking the device if needed. Static, so it can be
     * called with any Context.
     */
    public static void registerAlarm(Context context){
        // Setting Alarm to send the driver location.
        Intent i = new Intent(context, LocSend.class);
        // Request code 1 with the same Intent yields a matching PendingIntent each time.
        // AlarmManager cancels an earlier alarm set with a matching PendingIntent, so calling this
        // again reschedules one alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 1, i, 0);
        // elapsedRealtime counts from boot including deep sleep, which matches
        // ELAPSED_REALTIME_WAKEUP. For example, at 50000 ms the first broadcast is due at 53000
        // ms, and then every 10000 ms.
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 3 * 1000;  // Time Interval
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // fire the broadcast every 10 seconds:
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
                1000 * 10 , sender);
    }
}
