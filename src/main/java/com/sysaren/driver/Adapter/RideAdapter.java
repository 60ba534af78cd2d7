/*
 * Binds each ride in a shared list to a card row and lets the driver act on it from that row. On
 * every bind the card is filled from a RideData and then shown or hidden, depending on the
 * "onduty" preference and the ride's status text. Accept and reject clicks run a chain of two
 * posts. The first post sends a status change for the ride. The second sends the driver id,
 * rebuilds rideList in place from the JSON array it gets back, and redraws the list. The accept
 * path also saves the ride id and user name to default preferences, starts TrackerActivity and
 * finishes the host. Default preferences hold "onduty", "id" and "userName", and the "Pref" file
 * holds "driverid". The context must be an Activity.
 */
package com.sysaren.driver.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaren.driver.R;
import com.sysaren.driver.TrackerActivity;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a caller-supplied list of RideData. Every row uses the same layout, so viewType is
 * never consulted. The adapter mutates the list directly whenever a server refresh arrives.
 */
public class RideAdapter extends RecyclerView.Adapter<RideAdapter.MyViewHolder> {

    /**
     * Used to start the async posts, to read preferences and to start TrackerActivity. It is cast
     * to Activity so the host can be finished after an accept, so it must be an Activity instance.
     */
    Context context;
    /**
     * This is the same list object the caller passed in, not a copy. Refresh callbacks clear and
     * refill it, so the caller sees those changes, and getItemCount reads its size after each
     * refill.
     */
    private List<RideData> rideList;
    RideData rideData;
    /**
     * preferences is the app's default store, which is read for "onduty" and written with "id" and
     * "userName". pref1 is the private "Pref" file, which is read only for "driverid".
     */
    SharedPreferences preferences,pref1;

    /**
     * Caches the row's child views once per inflated row, so each bind only sets text, visibility
     * and click listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * All text fields except status are looked up in the constructor below. statustext carries
         * the message shown when statuslayout is visible.
         */
        public TextView status, pickPoint, dropPoint,
                bookingdate, totalPrice,riderName,riderNumber,statustext;
        public CardView card;
        /**
         * These listeners are replaced on every bind. A recycled row therefore always acts on the
         * position it was last bound to.
         */
        public Button Acc,Rej;
        /**
         * On duty, arLayout is visible only for rides waiting for acceptance, and statuslayout
         * only for rejected or completed rides. Each branch sets both, because a recycled row
         * keeps whatever the previous bind left.
         */
        public LinearLayout arLayout,statuslayout;
        /**
         * ctype receives the ride-type label and userVerified is shown or hidden per ride.
         */
        public TextView  ctype,userVerified;

        /**
         * Every id must exist in R.layout.alllayout. findViewById returns null for a missing id,
         * and the first bind touching that field would then throw.
         */
        public MyViewHolder(View view) {
            super(view);
            pickPoint = (TextView) view.findViewById(R.id.txt_pickup_point_val);
            dropPoint = (TextView) view.findViewById(R.id.txt_drop_point_val);
            bookingdate = (TextView) view.findViewById(R.id.txt_booking_date_val);
            totalPrice = (TextView) view.findViewById(R.id.totalPrice);
            riderName = (TextView) view.findViewById(R.id.riderName);
            riderNumber = (TextView) view.findViewById(R.id.riderNumber);
            card = (CardView) view.findViewById(R.id.card);
            Acc = (Button) view.findViewById(R.id.accptride);
            Rej = (Button) view.findViewById(R.id.rejectRide);
            statustext = (TextView) view.findViewById(R.id.statustext);
            arLayout = (LinearLayout) view.findViewById(R.id.arlayout);
            statuslayout = (LinearLayout) view.findViewById(R.id.statuslayout);
            ctype=(TextView) view.findViewById(R.id.ctype);
            userVerified=(TextView) view.findViewById(R.id.userVerified);

        }
    }


    /**
     * Both preference objects are fetched once here but read at bind and click time. A change to
     * "onduty" or "driverid" is therefore picked up on the next bind or click without rebuilding
     * the adapter.
     */
    public RideAdapter(List<RideData> rideList, Context context) {
        this.rideList = rideList;
        this.context = context;
        // The default store and the "Pref" file are separate files. A key written to one is not
        // visible in the other.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        pref1 = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
    }

    /**
     * Inflates the single row layout with attachToRoot false, because RecyclerView attaches the
     * returned view itself. Passing the parent still lets the row's layout params resolve.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alllayout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The ride is read once for display. The click listeners read rideList.get(position) again
        // when clicked, so they act on whatever entry occupies that index at click time.
        final RideData ride = rideList.get(position);
        // Log.d is handed the verified string as its message on every bind.
        Log.d("RideAdapter", ride.getIsVerified());

        // Only the exact string "0" hides the badge. Any other value, including an empty string or
        // "1", shows it. Both branches are needed because recycled rows may arrive with either
        // visibility.
        if(ride.getIsVerified().equals("0")){
            holder.userVerified.setVisibility(View.GONE);
        }
        else{
            holder.userVerified.setVisibility(View.VISIBLE);
        }
        // Only the exact lowercase "yes" selects the 12-hour label. Every other value falls
        // through to the distance rule below.
        if(ride.getIsTwelve().equals("yes")){
            holder.ctype.setText("12 Hr Booking");
        }
        else {
            // rides longer than 25 km count as out-station
            if(Float.valueOf(ride.getDistance().replace("KM", ""))>25){
                // Only the uppercase "KM" text is stripped, and Float.valueOf trims surrounding
                // spaces. For example, "30KM" gives 30.0, which is over 25, so the label is Out
                // Station. "25 KM" gives 25.0, which fails the strict comparison and lands on City
                // Ride. Text such as "30km" still contains letters after the replace, so
                // Float.valueOf throws NumberFormatException.
                holder.ctype.setText("Out Station");
            }
            else {
                // Reached for any parsed distance of 25 or less, including 0 and negative numbers.
                holder.ctype.setText("City Ride");
            }
        }
        // A missing "onduty" key defaults to "1", so a driver who never set the flag is treated as
        // on duty. Any value other than "1" takes the off-duty branch at the end.
        if(preferences.getString("onduty", "1").equals("1")) {


            // Status matching is exact and case-sensitive. A status that equals none of the three
            // strings leaves the row's fields and visibility as the previous bind set them.
            if (ride.getStatus().equals("Waiting Driver acceptance")) {
                // The six text fields are filled the same way in every visible branch. Only the
                // status line and the two layouts differ between branches.
                holder.pickPoint.setText(ride.getStartingPoint());
                holder.dropPoint.setText(ride.getEndingPoint());
                holder.bookingdate.setText(ride.getDate());
                holder.totalPrice.setText(ride.getPrice());
                holder.riderName.setText(ride.getRiderName());
                holder.riderNumber.setText(ride.getRiderNumber());
                // The card is set VISIBLE explicitly because the off-duty branch hides cards, and
                // this holder may have come from such a row.
                holder.card.setVisibility(View.VISIBLE);
                // Showing arLayout and hiding statuslayout is what distinguishes a pending request
                // from a finished one on screen.
                holder.arLayout.setVisibility(View.VISIBLE);
                holder.statuslayout.setVisibility(View.GONE);

                // Accept runs three steps in order: post the status change, post the driver id to
                // refresh the list, then save the ride details and open TrackerActivity.
                holder.Acc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The body has three fields: "id" is this ride's id, "status" is the
                        // literal "acc", and "driverid" comes from the "Pref" file. If the driver
                        // id was never stored, it is an empty string.
                        HashMap<String, String> newData = new HashMap<>();
                        newData.put("id", rideList.get(position).getId());
                        newData.put("status", "acc");
                        newData.put("driverid", pref1.getString("driverid", ""));

                        // The outer reply s is never examined. Any request that completes and
                        // calls processFinish moves on to the refresh and navigation below,
                        // whatever the server returned.
                        PostResponseAsyncTask statusTask = new PostResponseAsyncTask(context, newData, true, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {

                                // This local pref1 shadows the field of the same name but opens
                                // the same "Pref" file, so it reads the same "driverid" value.
                                SharedPreferences pref1 = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);

                                HashMap<String, String> mapData = new HashMap<>();
                                // In this request "id" carries the driver id, whereas in the
                                // status request the same key carried the ride id.
                                mapData.put("id", pref1.getString("driverid", ""));

                                // This refresh passes false as the third constructor argument. The
                                // reject path's refresh passes true.
                                PostResponseAsyncTask task = new PostResponseAsyncTask(context, mapData, false, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {

                                        Log.d("RideAdapter Data", s);
                                        try {
                                            // The list is emptied before parsing starts. If an
                                            // object fails partway through, the list keeps only
                                            // the rides added before the failure.
                                            rideList.clear();
                                            // The refresh reply must be a top-level JSON array. An
                                            // object or plain text throws JSONException at this
                                            // point, leaving the list empty.
                                            JSONArray jsonArray = new JSONArray(s);

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                // These log calls use getString too. A ride missing
                                                // "id", "pickup", "droppoint", "distance" or
                                                // "totalprice" throws here, before the RideData is
                                                // built.
                                                Log.d("Trip Data", jsonObject.getString("id"));
                                                Log.d("Trip Data", jsonObject.getString("pickup"));
                                                Log.d("Trip Data", jsonObject.getString("droppoint"));
                                                Log.d("Trip Data", jsonObject.getString("distance"));
                                                Log.d("Trip Data", jsonObject.getString("totalprice"));

                                                // The constructor argument order is id, status,
                                                // pickup, droppoint, totalprice, distance, date. The
                                                // displayed getters for start point, end point,
                                                // price and date read these values back.
                                                RideData rideData = new RideData(jsonObject.getString("id"), jsonObject.getString("status"),
                                                        jsonObject.getString("pickup"), jsonObject.getString("droppoint"),
                                                        jsonObject.getString("totalprice"), jsonObject.getString("distance"), jsonObject.getString("date"));
                                                // The four coordinates are stored as strings and
                                                // passed unchanged to TrackerActivity as extras.
                                                rideData.setPicLat(jsonObject.getString("piclat"));
                                                rideData.setPicLon(jsonObject.getString("piclon"));
                                                rideData.setDropLat(jsonObject.getString("droplat"));
                                                rideData.setDropLon(jsonObject.getString("droplon"));
                                                // The "userName" key fills userData. Both the saved
                                                // "userName" preference and the "username" extra are
                                                // taken from it.
                                                rideData.setUserData(jsonObject.getString("userName"));
                                                rideData.setRiderName(jsonObject.getString("riderName"));
                                                rideData.setRiderNumber(jsonObject.getString("riderNumber"));
                                                // "isRoundTrip" arrives as a string and is converted
                                                // to an Integer. A non-numeric value throws
                                                // NumberFormatException rather than JSONException.
                                                rideData.setIsRoundTrip(Integer.valueOf(jsonObject.getString("isRoundTrip")));
                                                // "twelve" becomes isTwelve, which the bind compares
                                                // with "yes". "verified" becomes isVerified, which
                                                // the bind compares with "0".
                                                rideData.setIsTwelve(jsonObject.getString("twelve"));
                                                rideData.setIsVerified(jsonObject.getString("verified"));

                                                rideList.add(rideData);

                                            }
                                            // A full notify is used because the whole list was
                                            // replaced. No per-item change range is computed.
                                            notifyDataSetChanged();

                                        } catch (JSONException e) {
                                            // On a parse failure the stack trace is printed and
                                            // the rows are redrawn anyway, so the cleared or
                                            // partly filled list is what shows.
                                            e.printStackTrace();
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                                // execute returns without waiting for the reply. The refresh
                                // callback runs later on the UI thread, so the reads of
                                // rideList.get(position) below still see the list as it was before
                                // this refresh.
                                task.execute("https://www.ridebackend.example/showtripdriver.php");

                                // Two separate editors each call apply. The ride id and user name
                                // are visible in memory at once, while the disk write happens in
                                // the background.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("id", rideList.get(position).getId());
                                editor.apply();
                                SharedPreferences.Editor userNameEditor = preferences.edit();
                                userNameEditor.putString("userName", rideList.get(position).getUserData());
                                userNameEditor.apply();

                                // Carries pickup and drop coordinates, the ride id, the user name,
                                // the round-trip Integer and the twelve-hour string under the keys
                                // "lat", "lon", "droplat", "droplon", "id", "username",
                                // "isRoundTrip" and "isTwalve". The host activity is then
                                // finished, and that cast throws ClassCastException if context is
                                // not an Activity.
                                context.startActivity(new Intent(context, TrackerActivity.class).putExtra("lat", rideList.get(position).getPicLat())
                                        .putExtra("lon", rideList.get(position).getPicLon()).putExtra("droplat", rideList.get(position).getDropLat())
                                        .putExtra("droplon", rideList.get(position).getDropLon())
                                        .putExtra("id", rideList.get(position).getId())
                                        .putExtra("username", rideList.get(position).getUserData())
                                        .putExtra("isRoundTrip", rideList.get(position).getIsRoundTrip())
                                        .putExtra("isTwalve", rideList.get(position).getIsTwelve()));
                                ((Activity) context).finish();

                            }
                        });
                        // Nothing below this line runs until the status post completes. Navigation
                        // and the refresh both live inside its callback.
                        statusTask.execute("https://www.ridebackend.example/updatestatus.php");

                    }
                });

                // Reject posts the same three fields with status "reg", then refreshes the list.
                // It saves no preferences and does not navigate.
                holder.Rej.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the status value differs from the accept body. "id" is still the
                        // ride id and "driverid" still comes from the "Pref" file.
                        HashMap<String, String> newData = new HashMap<>();
                        newData.put("id", rideList.get(position).getId());
                        newData.put("status", "reg");
                        newData.put("driverid", pref1.getString("driverid", ""));

                        // As with accept, the reply to the status post is not inspected before the
                        // refresh is started.
                        PostResponseAsyncTask statusTask = new PostResponseAsyncTask(context, newData, true, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {

                                // The same "Pref" file is re-read here, so a driver id changed
                                // since the click is picked up.
                                SharedPreferences pref1 = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);

                                HashMap<String, String> mapData = new HashMap<>();
                                // The driver id alone selects which trips the refresh returns.
                                mapData.put("id", pref1.getString("driverid", ""));

                                // This refresh passes true as the third argument, unlike the
                                // accept refresh.
                                PostResponseAsyncTask task = new PostResponseAsyncTask(context, mapData, true, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {

                                        Log.d("RideAdapter Data", s);
                                        // Here the list is cleared before the try block rather
                                        // than inside it. The effect on failure is the same: an
                                        // emptied or partly filled list.
                                        rideList.clear();
                                        try {
                                            // The parsing below matches the accept refresh key for
                                            // key, so a change to the server's field names must be
                                            // made in every copy.
                                            JSONArray jsonArray = new JSONArray(s);

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                Log.d("Trip Data", jsonObject.getString("id"));
                                                Log.d("Trip Data", jsonObject.getString("pickup"));
                                                Log.d("Trip Data", jsonObject.getString("droppoint"));
                                                Log.d("Trip Data", jsonObject.getString("distance"));
                                                Log.d("Trip Data", jsonObject.getString("totalprice"));

                                                RideData rideData = new RideData(jsonObject.getString("id"), jsonObject.getString("status"),
                                                        jsonObject.getString("pickup"), jsonObject.getString("droppoint"),
                                                        jsonObject.getString("totalprice"), jsonObject.getString("distance"), jsonObject.getString("date"));
                                                rideData.setPicLat(jsonObject.getString("piclat"));
                                                rideData.setPicLon(jsonObject.getString("piclon"));
                                                rideData.setDropLat(jsonObject.getString("droplat"));
                                                rideData.setDropLon(jsonObject.getString("droplon"));
                                                rideData.setUserData(jsonObject.getString("userName"));
                                                rideData.setRiderName(jsonObject.getString("riderName"));
                                                rideData.setRiderNumber(jsonObject.getString("riderNumber"));
                                                // A failed conversion here is not covered by the
                                                // catch below, which handles only JSONException.
                                                rideData.setIsRoundTrip(Integer.valueOf(jsonObject.getString("isRoundTrip")));
                                                rideData.setIsTwelve(jsonObject.getString("twelve"));
                                                rideData.setIsVerified(jsonObject.getString("verified"));
                                                rideList.add(rideData);

                                            }
                                            // The redraw rebinds every row, so the rejected ride
                                            // comes back under whatever status text the server now
                                            // reports.
                                            notifyDataSetChanged();

                                        } catch (JSONException e) {
                                            // A malformed reply still triggers a redraw, so the
                                            // screen never keeps showing rows that were cleared
                                            // from the list.
                                            e.printStackTrace();
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                                // The refresh starts immediately after the status reply arrives.
                                // Its result replaces the list asynchronously.
                                task.execute("https://www.ridebackend.example/showtripdriver.php");
                                // Runs before the refresh reply is back, so it redraws the
                                // current, unchanged list right away. The refresh callback redraws
                                // again when it completes.
                                notifyDataSetChanged();
                            }
                        });

                        // The reject chain begins here. The click returns immediately while the
                        // two posts run in order.
                        statusTask.execute("https://www.ridebackend.example/updatestatus.php");
                    }
                });
            } else if (ride.getStatus().equals("Rejected By Driver")) {
                // A rejected ride on duty shows all details plus the rejection message. The accept
                // and reject buttons' container is hidden.
                holder.pickPoint.setText(ride.getStartingPoint());
                holder.dropPoint.setText(ride.getEndingPoint());
                holder.bookingdate.setText(ride.getDate());
                holder.totalPrice.setText(ride.getPrice());
                holder.riderName.setText(ride.getRiderName());
                holder.riderNumber.setText(ride.getRiderNumber());
                // statuslayout is shown and arLayout hidden, the reverse of the waiting branch.
                // Both are set because the holder may be recycled from a waiting row.
                holder.statuslayout.setVisibility(View.VISIBLE);
                // The message is fixed text and does not come from the server's status string.
                holder.statustext.setText("Ride Rejected by you");
                holder.arLayout.setVisibility(View.GONE);
                // The card is made visible again in case this holder last showed an off-duty
                // waiting ride.
                holder.card.setVisibility(View.VISIBLE);

                // Listeners are still attached here even though arLayout is hidden. Accept on a
                // rejected ride runs the same post, refresh and navigation chain as on a waiting
                // ride.
                holder.Acc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HashMap<String, String> newData = new HashMap<>();
                        // position is captured at bind time. If the list has been refreshed and
                        // shortened before the click, this get throws IndexOutOfBoundsException.
                        newData.put("id", rideList.get(position).getId());
                        newData.put("status", "acc");
                        newData.put("driverid", pref1.getString("driverid", ""));

                        // The status post carries "acc" for this rejected ride exactly as it would
                        // for a waiting one. The client applies no status check before sending.
                        PostResponseAsyncTask statusTask = new PostResponseAsyncTask(context, newData, true, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {

                                SharedPreferences pref1 = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);

                                HashMap<String, String> mapData = new HashMap<>();
                                // The refresh always lists trips by the stored driver id, never by
                                // the ride id.
                                mapData.put("id", pref1.getString("driverid", ""));

                                PostResponseAsyncTask task = new PostResponseAsyncTask(context, mapData, false, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {

                                        // This copy clears the list before logging the reply. The
                                        // order relative to the log does not change the result.
                                        rideList.clear();
                                        Log.d("RideAdapter Data", s);
                                        try {
                                            // A JSON array is required here as well. Any other
                                            // reply shape lands in the catch with an empty list.
                                            JSONArray jsonArray = new JSONArray(s);

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                Log.d("Trip Data", jsonObject.getString("id"));
                                                Log.d("Trip Data", jsonObject.getString("pickup"));
                                                Log.d("Trip Data", jsonObject.getString("droppoint"));
                                                Log.d("Trip Data", jsonObject.getString("distance"));
                                                Log.d("Trip Data", jsonObject.getString("totalprice"));

                                                // RideData values are built from the same seven keys
                                                // as the other copies and in the same order.
                                                RideData rideData = new RideData(jsonObject.getString("id"), jsonObject.getString("status"),
                                                        jsonObject.getString("pickup"), jsonObject.getString("droppoint"),
                                                        jsonObject.getString("totalprice"), jsonObject.getString("distance"), jsonObject.getString("date"));
                                                rideData.setPicLat(jsonObject.getString("piclat"));
                                                rideData.setPicLon(jsonObject.getString("piclon"));
                                                rideData.setDropLat(jsonObject.getString("droplat"));
                                                rideData.setDropLon(jsonObject.getString("droplon"));
                                                rideData.setUserData(jsonObject.getString("userName"));
                                                rideData.setRiderName(jsonObject.getString("riderName"));
                                                rideData.setRiderNumber(jsonObject.getString("riderNumber"));
                                                rideData.setIsRoundTrip(Integer.valueOf(jsonObject.getString("isRoundTrip")));
                                                rideData.setIsTwelve(jsonObject.getString("twelve"));
                                                rideData.setIsVerified(jsonObject.getString("verified"));

                                                // Rows are appended in the array's order, so the
                                                // display order follows the server's order.
                                                rideList.add(rideData);

                                            }
                                            // This redraw happens after TrackerActivity has been
                                            // started and the host finished, since it waits on the
                                            // second reply.
                                            notifyDataSetChanged();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                                // Started before the preferences are written and the activity
                                // launched, but its callback cannot run until this callback
                                // returns.
                                task.execute("https://www.ridebackend.example/showtripdriver.php");

                                // Writes the ride id under "id" in the default store, which is the
                                // same store that holds "onduty".
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("id", rideList.get(position).getId());
                                editor.apply();
                                SharedPreferences.Editor userNameEditor = preferences.edit();
                                userNameEditor.putString("userName", rideList.get(position).getUserData());
                                userNameEditor.apply();

                                // The same extras as the waiting-ride accept. All values come from
                                // the list as it stood before the refresh replaced it.
                                context.startActivity(new Intent(context, TrackerActivity.class).putExtra("lat", rideList.get(position).getPicLat())
                                        .putExtra("lon", rideList.get(position).getPicLon()).putExtra("droplat", rideList.get(position).getDropLat())
                                        .putExtra("droplon", rideList.get(position).getDropLon())
                                        .putExtra("id", rideList.get(position).getId())
                                        .putExtra("username", rideList.get(position).getUserData())
                                        .putExtra("isRoundTrip", rideList.get(position).getIsRoundTrip())
                                        .putExtra("isTwalve", rideList.get(position).getIsTwelve()));
                                ((Activity) context).finish();

                            }
                        });

                        // Starts the accept chain for a ride that was already rejected.
                        statusTask.execute("https://www.ridebackend.example/updatestatus.php");

                    }
                });

                // Reject on a rejected ride re-sends "reg" and refreshes. No client-side check
                // stops the repeat.
                holder.Rej.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> newData = new HashMap<>();
                        newData.put("id", rideList.get(position).getId());
                        newData.put("status", "reg");
                        newData.put("driverid", pref1.getString("driverid", ""));

                        // The status reply is ignored here too. The refresh starts whether the
                        // status change took effect or not.
                        PostResponseAsyncTask statusTask = new PostResponseAsyncTask(context, newData, true, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {

                                SharedPreferences pref1 = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);

                                HashMap<String, String> mapData = new HashMap<>();
                                mapData.put("id", pref1.getString("driverid", ""));

                                // The refresh again passes true as the third argument, matching
                                // the other reject paths.
                                PostResponseAsyncTask task = new PostResponseAsyncTask(context, mapData, true, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {

                                        Log.d("RideAdapter Data", s);
                                        // The list is emptied before parsing begins, so the rows
                                        // disappear if the reply cannot be read.
                                        rideList.clear();
                                        try {
                                            // Same array parsing as the other copies.
                                            JSONArray jsonArray = new JSONArray(s);

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                Log.d("Trip Data", jsonObject.getString("id"));
                                                Log.d("Trip Data", jsonObject.getString("pickup"));
                                                Log.d("Trip Data", jsonObject.getString("droppoint"));
                                                Log.d("Trip Data", jsonObject.getString("distance"));
                                                Log.d("Trip Data", jsonObject.getString("totalprice"));

                                                RideData rideData = new RideData(jsonObject.getString("id"), jsonObject.getString("status"),
                                                        jsonObject.getString("pickup"), jsonObject.getString("droppoint"),
                                                        jsonObject.getString("totalprice"), jsonObject.getString("distance"), jsonObject.getString("date"));
                                                rideData.setPicLat(jsonObject.getString("piclat"));
                                                rideData.setPicLon(jsonObject.getString("piclon"));
                                                rideData.setDropLat(jsonObject.getString("droplat"));
                                                rideData.setDropLon(jsonObject.getString("droplon"));
                                                rideData.setUserData(jsonObject.getString("userName"));
                                                rideData.setRiderName(jsonObject.getString("riderName"));
                                                rideData.setRiderNumber(jsonObject.getString("riderNumber"));
                                                // This is the same Integer conversion as elsewhere,
                                                // with the same exception behaviour.
                                                rideData.setIsRoundTrip(Integer.valueOf(jsonObject.getString("isRoundTrip")));
                                                rideData.setIsTwelve(jsonObject.getString("twelve"));
                                                rideData.setIsVerified(jsonObject.getString("verified"));
                                                rideList.add(rideData);

                                            }
                                            // The redraw picks up each ride's new status, which
                                            // may move rows between branches on their next bind.
                                            notifyDataSetChanged();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                                // Unlike the on-duty waiting reject, no immediate notify follows
                                // this execute. The screen updates only when the refresh reply
                                // arrives.
                                task.execute("https://www.ridebackend.example/showtripdriver.php");
                            }
                        });

                        statusTask.execute("https://www.ridebackend.example/updatestatus.php");
                    }
                });
            } else if (ride.getStatus().equals("Trip Completed")) {
                // A completed ride on duty shows all details with the fixed "Trip Completed"
                // message. Its buttons' container is hidden.
                holder.pickPoint.setText(ride.getStartingPoint());
                holder.dropPoint.setText(ride.getEndingPoint());
                holder.bookingdate.setText(ride.getDate());
                holder.totalPrice.setText(ride.getPrice());
                holder.riderName.setText(ride.getRiderName());
                holder.riderNumber.setText(ride.getRiderNumber());
                // statuslayout is shown for completed rides just as for rejected ones. Only the
                // message text differs.
                holder.statuslayout.setVisibility(View.VISIBLE);
                holder.statustext.setText("Trip Completed");
                // arLayout is hidden, but both listeners below are still attached.
                holder.arLayout.setVisibility(View.GONE);
                holder.card.setVisibility(View.VISIBLE);

                // Accept on a completed ride posts "acc" and then navigates to TrackerActivity
                // exactly as for a waiting ride.
                holder.Acc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HashMap<String, String> newData = new HashMap<>();
                        // The ride id is read from the list when clicked, not from the ride
                        // captured at bind time.
                        newData.put("id", rideList.get(position).getId());
                        newData.put("status", "acc");
                        newData.put("driverid", pref1.getString("driverid", ""));

                        // The status post is the first step. Everything else waits for its
                        // callback.
                        PostResponseAsyncTask statusTask = new PostResponseAsyncTask(context, newData, true, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {

                                // This re-reads the driver id at reply time rather than reusing
                                // the value sent in the status post.
                                SharedPreferences pref1 = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);

                                HashMap<String, String> mapData = new HashMap<>();
                                mapData.put("id", pref1.getString("driverid", ""));

                                // The refresh with false as the third argument, matching every
                                // accept path.
                                PostResponseAsyncTask task = new PostResponseAsyncTask(context, mapData, false, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {

                                        Log.d("RideAdapter Data", s);
                                        // Clearing precedes parsing, so only successfully parsed
                                        // rides survive a malformed reply.
                                        rideList.clear();
                                        try {
                                            // The top-level JSON must be an array, or the catch
                                            // runs with the list empty.
                                            JSONArray jsonArray = new JSONArray(s);

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                Log.d("Trip Data", jsonObject.getString("id"));
                                                Log.d("Trip Data", jsonObject.getString("pickup"));
                                                Log.d("Trip Data", jsonObject.getString("droppoint"));
                                                Log.d("Trip Data", jsonObject.getString("distance"));
                                                Log.d("Trip Data", jsonObject.getString("totalprice"));

                                                // Same constructor order: id, status, pickup,
                                                // droppoint, totalprice, distance, date.
                                                RideData rideData = new RideData(jsonObject.getString("id"), jsonObject.getString("status"),
                                                        jsonObject.getString("pickup"), jsonObject.getString("droppoint"),
                                                        jsonObject.getString("totalprice"), jsonObject.getString("distance"), jsonObject.getString("date"));
                                                rideData.setPicLat(jsonObject.getString("piclat"));
                                                rideData.setPicLon(jsonObject.getString("piclon"));
                                                rideData.setDropLat(jsonObject.getString("droplat"));
                                                rideData.setDropLon(jsonObject.getString("droplon"));
                                                rideData.setUserData(jsonObject.getString("userName"));
                                                rideData.setRiderName(jsonObject.getString("riderName"));
                                                rideData.setRiderNumber(jsonObject.getString("riderNumber"));
                                                // The converted round-trip value later travels as
                                                // the "isRoundTrip" Integer extra.
                                                rideData.setIsRoundTrip(Integer.valueOf(jsonObject.getString("isRoundTrip")));
                                                rideData.setIsTwelve(jsonObject.getString("twelve"));
                                                rideData.setIsVerified(jsonObject.getString("verified"));

                                                rideList.add(rideData);

                                            }
                                            // A full redraw after the list is rebuilt.
                                            notifyDataSetChanged();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                                // Sent before the navigation below. Its reply updates this
                                // adapter's list even though the host is being finished.
                                task.execute("https://www.ridebackend.example/showtripdriver.php");

                                // The "id" and "userName" keys are overwritten on every accept, so
                                // only the latest accepted ride is kept.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("id", rideList.get(position).getId());
                                editor.apply();
                                SharedPreferences.Editor userNameEditor = preferences.edit();
                                userNameEditor.putString("userName", rideList.get(position).getUserData());
                                userNameEditor.apply();

                                // The extras mirror the other accept paths key for key. The host
                                // is finished right after the launch.
                                context.startActivity(new Intent(context, TrackerActivity.class).putExtra("lat", rideList.get(position).getPicLat())
                                        .putExtra("lon", rideList.get(position).getPicLon()).putExtra("droplat", rideList.get(position).getDropLat())
                                        .putExtra("droplon", rideList.get(position).getDropLon())
                                        .putExtra("id", rideList.get(position).getId())
                                        .putExtra("username", rideList.get(position).getUserData())
                                        .putExtra("isRoundTrip", rideList.get(position).getIsRoundTrip())
                                        .putExtra("isTwalve", rideList.get(position).getIsTwelve()));
                                ((Activity) context).finish();

                            }
                        });

                        // Starts the accept chain from a completed ride's row.
                        statusTask.execute("https://www.ridebackend.example/updatestatus.php");

                    }
                });

                // Reject on a completed ride posts "reg" and refreshes the list without
                // navigating.
                holder.Rej.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> newData = new HashMap<>();
                        // The id sent is whatever ride now sits at the bound position.
                        newData.put("id", rideList.get(position).getId());
                        newData.put("status", "reg");
                        newData.put("driverid", pref1.getString("driverid", ""));

                        // As elsewhere, the status reply is not inspected before the refresh
                        // starts.
                        PostResponseAsyncTask statusTask = new PostResponseAsyncTask(context, newData, true, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {

                                SharedPreferences pref1 = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);

                                HashMap<String, String> mapData = new HashMap<>();
                                // The stored driver id, or an empty string if it is missing, is
                                // the only refresh parameter.
                                mapData.put("id", pref1.getString("driverid", ""));

                                // The refresh with true as the third argument, as in the other
                                // reject paths.
                                PostResponseAsyncTask task = new PostResponseAsyncTask(context, mapData, true, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {

                                        Log.d("RideAdapter Data", s);
                                        // Emptying the list first means the row count shown falls
                                        // to zero if parsing fails at the first object.
                                        rideList.clear();
                                        try {
                                            JSONArray jsonArray = new JSONArray(s);

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                Log.d("Trip Data", jsonObject.getString("id"));
                                                Log.d("Trip Data", jsonObject.getString("pickup"));
                                                Log.d("Trip Data", jsonObject.getString("droppoint"));
                                                Log.d("Trip Data", jsonObject.getString("distance"));
                                                Log.d("Trip Data", jsonObject.getString("totalprice"));

                                                // Rides are rebuilt from the reply with the same
                                                // field mapping as the other copies.
                                                RideData rideData = new RideData(jsonObject.getString("id"), jsonObject.getString("status"),
                                                        jsonObject.getString("pickup"), jsonObject.getString("droppoint"),
                                                        jsonObject.getString("totalprice"), jsonObject.getString("distance"), jsonObject.getString("date"));
                                                rideData.setPicLat(jsonObject.getString("piclat"));
                                                rideData.setPicLon(jsonObject.getString("piclon"));
                                                rideData.setDropLat(jsonObject.getString("droplat"));
                                                rideData.setDropLon(jsonObject.getString("droplon"));
                                                rideData.setUserData(jsonObject.getString("userName"));
                                                rideData.setRiderName(jsonObject.getString("riderName"));
                                                rideData.setRiderNumber(jsonObject.getString("riderNumber"));
                                                rideData.setIsRoundTrip(Integer.valueOf(jsonObject.getString("isRoundTrip")));
                                                rideData.setIsTwelve(jsonObject.getString("twelve"));
                                                rideData.setIsVerified(jsonObject.getString("verified"));
                                                rideList.add(rideData);

                                            }
                                            // The rows are redrawn with the refreshed statuses.
                                            notifyDataSetChanged();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                                // The refresh runs after the status post. There is no navigation
                                // in the reject path.
                                task.execute("https://www.ridebackend.example/showtripdriver.php");

                            }
                        });

                        // Starts the reject chain for a completed ride.
                        statusTask.execute("https://www.ridebackend.example/updatestatus.php");

                    }
                });
            }
        }
        else {
            // off duty: pending requests are hidden
            if (ride.getStatus().equals("Waiting Driver acceptance")) {
                // Only the card is hidden. The text fields keep whatever an earlier bind wrote,
                // and the row still counts in getItemCount as a hidden entry.
                holder.card.setVisibility(View.GONE);
            }
            else if (ride.getStatus().equals("Rejected By Driver")) {
                // Off duty, rejected rides are displayed exactly as on duty: details shown,
                // rejection message shown and the button container hidden.
                holder.pickPoint.setText(ride.getStartingPoint());
                holder.dropPoint.setText(ride.getEndingPoint());
                holder.bookingdate.setText(ride.getDate());
                holder.totalPrice.setText(ride.getPrice());
                holder.riderName.setText(ride.getRiderName());
                holder.riderNumber.setText(ride.getRiderNumber());
                // statuslayout is set visible because the holder may have been last used for a
                // waiting ride on duty, where it was hidden.
                holder.statuslayout.setVisibility(View.VISIBLE);
                holder.statustext.setText("Ride Rejected by you");
                holder.arLayout.setVisibility(View.GONE);
                // This re-shows a card that an off-duty waiting row may have hidden.
                holder.card.setVisibility(View.VISIBLE);

                // The duty flag does not gate clicks. Accept here runs the full status, refresh
                // and navigation chain even while off duty.
                holder.Acc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The body is the same three fields as the on-duty accept, with status
                        // "acc".
                        HashMap<String, String> newData = new HashMap<>();
                        newData.put("id", rideList.get(position).getId());
                        newData.put("status", "acc");
                        newData.put("driverid", pref1.getString("driverid", ""));

                        // The status post's reply text is not checked.
                        PostResponseAsyncTask statusTask = new PostResponseAsyncTask(context, newData, true, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {

                                SharedPreferences pref1 = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);

                                HashMap<String, String> mapData = new HashMap<>();
                                // The refresh is keyed on the driver id from the "Pref" file.
                                mapData.put("id", pref1.getString("driverid", ""));

                                // The accept refresh with false as the third argument.
                                PostResponseAsyncTask task = new PostResponseAsyncTask(context, mapData, false, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {

                                        Log.d("RideAdapter Data", s);
                                        // The list is emptied before parsing the reply.
                                        rideList.clear();
                                        try {
                                            // The reply must be a JSON array.
                                            JSONArray jsonArray = new JSONArray(s);

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                Log.d("Trip Data", jsonObject.getString("id"));
                                                Log.d("Trip Data", jsonObject.getString("pickup"));
                                                Log.d("Trip Data", jsonObject.getString("droppoint"));
                                                Log.d("Trip Data", jsonObject.getString("distance"));
                                                Log.d("Trip Data", jsonObject.getString("totalprice"));

                                                // Each object yields one RideData from the same
                                                // seven constructor keys.
                                                RideData rideData = new RideData(jsonObject.getString("id"), jsonObject.getString("status"),
                                                        jsonObject.getString("pickup"), jsonObject.getString("droppoint"),
                                                        jsonObject.getString("totalprice"), jsonObject.getString("distance"), jsonObject.getString("date"));
                                                rideData.setPicLat(jsonObject.getString("piclat"));
                                                rideData.setPicLon(jsonObject.getString("piclon"));
                                                rideData.setDropLat(jsonObject.getString("droplat"));
                                                rideData.setDropLon(jsonObject.getString("droplon"));
                                                rideData.setUserData(jsonObject.getString("userName"));
                                                rideData.setRiderName(jsonObject.getString("riderName"));
                                                rideData.setRiderNumber(jsonObject.getString("riderNumber"));
                                                rideData.setIsRoundTrip(Integer.valueOf(jsonObject.getString("isRoundTrip")));
                                                rideData.setIsTwelve(jsonObject.getString("twelve"));
                                                rideData.setIsVerified(jsonObject.getString("verified"));

                                                rideList.add(rideData);

                                            }
                                            // After the refresh the next bind re-reads "onduty",
                                            // so rides may change visibility if the flag changed
                                            // meanwhile.
                                            notifyDataSetChanged();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                                // Queued before the navigation, but its callback cannot run until
                                // this one returns.
                                task.execute("https://www.ridebackend.example/showtripdriver.php");

                                // The ride id and user name are saved to the default store before
                                // launching TrackerActivity.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("id", rideList.get(position).getId());
                                editor.apply();
                                SharedPreferences.Editor userNameEditor = preferences.edit();
                                userNameEditor.putString("userName", rideList.get(position).getUserData());
                                userNameEditor.apply();

                                // The same eight extras as every accept path, followed by
                                // finishing the host Activity.
                                context.startActivity(new Intent(context, TrackerActivity.class).putExtra("lat", rideList.get(position).getPicLat())
                                        .putExtra("lon", rideList.get(position).getPicLon()).putExtra("droplat", rideList.get(position).getDropLat())
                                        .putExtra("droplon", rideList.get(position).getDropLon())
                                        .putExtra("id", rideList.get(position).getId())
                                        .putExtra("username", rideList.get(position).getUserData())
                                        .putExtra("isRoundTrip", rideList.get(position).getIsRoundTrip())
                                        .putExtra("isTwalve", rideList.get(position).getIsTwelve()));
                                ((Activity) context).finish();

                            }
                        });

                        // Starts the accept chain from an off-duty rejected row.
                        statusTask.execute("https://www.ridebackend.example/updatestatus.php");

                    }
                });

                // Reject while off duty posts "reg" and refreshes, with no navigation.
                holder.Rej.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> newData = new HashMap<>();
                        // The ride id is taken from the current list at the captured position.
                        newData.put("id", rideList.get(position).getId());
                        newData.put("status", "reg");
                        newData.put("driverid", pref1.getString("driverid", ""));

                        // The reject status post starts here. Its reply is ignored apart from
                        // triggering the refresh.
                        PostResponseAsyncTask statusTask = new PostResponseAsyncTask(context, newData, true, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {

                                SharedPreferences pref1 = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);

                                HashMap<String, String> mapData = new HashMap<>();
                                // The driver id is the sole refresh parameter.
                                mapData.put("id", pref1.getString("driverid", ""));

                                // The reject refresh with true as the third argument.
                                PostResponseAsyncTask task = new PostResponseAsyncTask(context, mapData, true, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {

                                        Log.d("RideAdapter Data", s);
                                        // The list is cleared before parsing.
                                        rideList.clear();
                                        try {
                                            // The reply must be a JSON array.
                                            JSONArray jsonArray = new JSONArray(s);

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                Log.d("Trip Data", jsonObject.getString("id"));
                                                Log.d("Trip Data", jsonObject.getString("pickup"));
                                                Log.d("Trip Data", jsonObject.getString("droppoint"));
                                                Log.d("Trip Data", jsonObject.getString("distance"));
                                                Log.d("Trip Data", jsonObject.getString("totalprice"));

                                                // Same field mapping as the other refresh copies.
                                                RideData rideData = new RideData(jsonObject.getString("id"), jsonObject.getString("status"),
                                                        jsonObject.getString("pickup"), jsonObject.getString("droppoint"),
                                                        jsonObject.getString("totalprice"), jsonObject.getString("distance"), jsonObject.getString("date"));
                                                rideData.setPicLat(jsonObject.getString("piclat"));
                                                rideData.setPicLon(jsonObject.getString("piclon"));
                                                rideData.setDropLat(jsonObject.getString("droplat"));
                                                rideData.setDropLon(jsonObject.getString("droplon"));
                                                rideData.setUserData(jsonObject.getString("userName"));
                                                rideData.setRiderName(jsonObject.getString("riderName"));
                                                rideData.setRiderNumber(jsonObject.getString("riderNumber"));
                                                rideData.setIsRoundTrip(Integer.valueOf(jsonObject.getString("isRoundTrip")));
                                                rideData.setIsTwelve(jsonObject.getString("twelve"));
                                                rideData.setIsVerified(jsonObject.getString("verified"));
                                                rideList.add(rideData);

                                            }
                                            // Redraws every row once the new list is in place.
                                            notifyDataSetChanged();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                                // The only follow-up to the status reply. This reject path
                                // performs no immediate redraw.
                                task.execute("https://www.ridebackend.example/showtripdriver.php");
                            }
                        });

                        // Starts the reject chain from an off-duty rejected row.
                        statusTask.execute("https://www.ridebackend.example/updatestatus.php");
                    }
                });
            } else if (ride.getStatus().equals("Trip Completed")) {
                // The off-duty completed branch sets the same fields and visibilities as the
                // on-duty one, only in a different order, so the on-screen result is identical.
                holder.pickPoint.setText(ride.getStartingPoint());
                holder.dropPoint.setText(ride.getEndingPoint());
                holder.bookingdate.setText(ride.getDate());
                holder.totalPrice.setText(ride.getPrice());
                holder.card.setVisibility(View.VISIBLE);
                holder.statuslayout.setVisibility(View.VISIBLE);
                holder.statustext.setText("Trip Completed");
                // arLayout is hidden here as in every non-waiting branch.
                holder.arLayout.setVisibility(View.GONE);
                holder.riderName.setText(ride.getRiderName());
                holder.riderNumber.setText(ride.getRiderNumber());

                // Accept is attached to completed rides off duty as well and runs the same chain
                // as every other accept.
                holder.Acc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HashMap<String, String> newData = new HashMap<>();
                        // The ride id is read at click time from the captured position.
                        newData.put("id", rideList.get(position).getId());
                        newData.put("status", "acc");
                        newData.put("driverid", pref1.getString("driverid", ""));

                        // The status post comes first. Its reply content is not used.
                        PostResponseAsyncTask statusTask = new PostResponseAsyncTask(context, newData, true, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {

                                SharedPreferences pref1 = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);

                                HashMap<String, String> mapData = new HashMap<>();
                                // Refresh keyed on the stored driver id.
                                mapData.put("id", pref1.getString("driverid", ""));

                                // The accept refresh with false as the third argument.
                                PostResponseAsyncTask task = new PostResponseAsyncTask(context, mapData, false, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {

                                        Log.d("RideAdapter Data", s);
                                        // The list is emptied before parsing, so a bad reply
                                        // leaves it empty or partly filled.
                                        rideList.clear();
                                        try {
                                            // The reply must be a JSON array.
                                            JSONArray jsonArray = new JSONArray(s);

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                Log.d("Trip Data", jsonObject.getString("id"));
                                                Log.d("Trip Data", jsonObject.getString("pickup"));
                                                Log.d("Trip Data", jsonObject.getString("droppoint"));
                                                Log.d("Trip Data", jsonObject.getString("distance"));
                                                Log.d("Trip Data", jsonObject.getString("totalprice"));

                                                // Same seven-key constructor mapping as every other
                                                // copy.
                                                RideData rideData = new RideData(jsonObject.getString("id"), jsonObject.getString("status"),
                                                        jsonObject.getString("pickup"), jsonObject.getString("droppoint"),
                                                        jsonObject.getString("totalprice"), jsonObject.getString("distance"), jsonObject.getString("date"));
                                                rideData.setPicLat(jsonObject.getString("piclat"));
                                                rideData.setPicLon(jsonObject.getString("piclon"));
                                                rideData.setDropLat(jsonObject.getString("droplat"));
                                                rideData.setDropLon(jsonObject.getString("droplon"));
                                                rideData.setUserData(jsonObject.getString("userName"));
                                                rideData.setRiderName(jsonObject.getString("riderName"));
                                                rideData.setRiderNumber(jsonObject.getString("riderNumber"));
                                                rideData.setIsRoundTrip(Integer.valueOf(jsonObject.getString("isRoundTrip")));
                                                rideData.setIsTwelve(jsonObject.getString("twelve"));
                                                rideData.setIsVerified(jsonObject.getString("verified"));

                                                rideList.add(rideData);

                                            }
                                            // Full redraw after rebuilding the list.
                                            notifyDataSetChanged();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                                // Queued before navigation, with its callback deferred until this
                                // callback returns.
                                task.execute("https://www.ridebackend.example/showtripdriver.php");

                                // Saves the ride id and user name to the default store for later
                                // readers.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("id", rideList.get(position).getId());
                                editor.apply();
                                SharedPreferences.Editor userNameEditor = preferences.edit();
                                userNameEditor.putString("userName", rideList.get(position).getUserData());
                                userNameEditor.apply();

                                // Launches TrackerActivity with the usual eight extras, then
                                // finishes the host.
                                context.startActivity(new Intent(context, TrackerActivity.class).putExtra("lat", rideList.get(position).getPicLat())
                                        .putExtra("lon", rideList.get(position).getPicLon()).putExtra("droplat", rideList.get(position).getDropLat())
                                        .putExtra("droplon", rideList.get(position).getDropLon())
                                        .putExtra("id", rideList.get(position).getId())
                                        .putExtra("username", rideList.get(position).getUserData())
                                        .putExtra("isRoundTrip", rideList.get(position).getIsRoundTrip())
                                        .putExtra("isTwalve", rideList.get(position).getIsTwelve()));
                                ((Activity) context).finish();

                            }
                        });

                        // Starts the accept chain from an off-duty completed row.
                        statusTask.execute("https://www.ridebackend.example/updatestatus.php");

                    }
                });

                // Reject on an off-duty completed ride posts "reg" and refreshes only.
                holder.Rej.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> newData = new HashMap<>();
                        // The ride id comes from the current list at the captured position.
                        newData.put("id", rideList.get(position).getId());
                        newData.put("status", "reg");
                        newData.put("driverid", pref1.getString("driverid", ""));

                        // The reply to the status post only triggers the refresh.
                        PostResponseAsyncTask statusTask = new PostResponseAsyncTask(context, newData, true, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {

                                SharedPreferences pref1 = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);

                                HashMap<String, String> mapData = new HashMap<>();
                                // The driver id from the "Pref" file keys the refresh.
                                mapData.put("id", pref1.getString("driverid", ""));

                                // The reject refresh with true as the third argument.
                                PostResponseAsyncTask task = new PostResponseAsyncTask(context, mapData, true, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {

                                        Log.d("RideAdapter Data", s);
                                        // The list is cleared before the parse.
                                        rideList.clear();
                                        try {
                                            // The top-level array is required, as in every copy.
                                            JSONArray jsonArray = new JSONArray(s);

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                Log.d("Trip Data", jsonObject.getString("id"));
                                                Log.d("Trip Data", jsonObject.getString("pickup"));
                                                Log.d("Trip Data", jsonObject.getString("droppoint"));
                                                Log.d("Trip Data", jsonObject.getString("distance"));
                                                Log.d("Trip Data", jsonObject.getString("totalprice"));

                                                // Same constructor mapping as elsewhere.
                                                RideData rideData = new RideData(jsonObject.getString("id"), jsonObject.getString("status"),
                                                        jsonObject.getString("pickup"), jsonObject.getString("droppoint"),
                                                        jsonObject.getString("totalprice"), jsonObject.getString("distance"), jsonObject.getString("date"));
                                                rideData.setPicLat(jsonObject.getString("piclat"));
                                                rideData.setPicLon(jsonObject.getString("piclon"));
                                                rideData.setDropLat(jsonObject.getString("droplat"));
                                                rideData.setDropLon(jsonObject.getString("droplon"));
                                                rideData.setUserData(jsonObject.getString("userName"));
                                                rideData.setRiderName(jsonObject.getString("riderName"));
                                                rideData.setRiderNumber(jsonObject.getString("riderNumber"));
                                                rideData.setIsRoundTrip(Integer.valueOf(jsonObject.getString("isRoundTrip")));
                                                rideData.setIsTwelve(jsonObject.getString("twelve"));
                                                rideData.setIsVerified(jsonObject.getString("verified"));
                                                rideList.add(rideData);

                                            }
                                            // Redraws all rows with the refreshed data.
                                            notifyDataSetChanged();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                                // The refresh is the only follow-up. No navigation happens on
                                // reject.
                                task.execute("https://www.ridebackend.example/showtripdriver.php");
                            }
                        });

                        // Starts the reject chain from an off-duty completed row.
                        statusTask.execute("https://www.ridebackend.example/updatestatus.php");
                    }
                });
            }
        }
    }

    /**
     * Counts every entry in the shared list, including off-duty waiting rides whose cards are
     * hidden. Those rows occupy positions but take no visible space.
     */
    @Override
    public int getItemCount() {
        return rideList.size();
    }
}
