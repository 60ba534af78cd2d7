/*
 * Shows the bill for one trip, whose id arrives as the "id" intent extra. It posts that id to the
 * bill endpoint and splits the returned total into fare and waiting parts for display.
 */
package com.sysaren.driver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends AppCompatActivity {

    TextView userName;
    TextView pickPoint;
    TextView dropPoint;
    TextView BillAmt;
    TextView waitAmt;
    TextView TotalAmt;
    TextView waitingBlock;

    /**
     * Required extra; getExtras() returns null when the intent has no extras at all, and this call
     * then throws.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Bill");
        waitingBlock = (TextView) findViewById(R.id.waitingblock);
        userName = (TextView) findViewById(R.id.userName);
        pickPoint = (TextView) findViewById(R.id.pickUpPoint);
        dropPoint = (TextView) findViewById(R.id.dropUpPoint);
        BillAmt = (TextView) findViewById(R.id.amt);
        waitAmt = (TextView) findViewById(R.id.waitamt);
        TotalAmt = (TextView) findViewById(R.id.totalamt);
        id = getIntent().getExtras().getString("id");
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("id",id);
        PostResponseAsyncTask task = new PostResponseAsyncTask(this, map, true, new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // Every element overwrites the same views, so the last array element is the
                    // one displayed.
                    for(int i = 0 ; i < jsonArray.length() ; i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        userName.setText(jsonObject.getString("name"));
                        pickPoint.setText(jsonObject.getString("pickup"));
                        dropPoint.setText(jsonObject.getString("droppoint"));
                        // The fare shown is the total minus the waiting charge. For example,
                        // totalprice "550" with waitCharge "50" shows 500. Both fields must parse
                        // as whole numbers, because NumberFormatException is not caught here.
                        int amt = Integer.valueOf(jsonObject.getString("totalprice")) - Integer.valueOf(jsonObject.getString("waitCharge"));
                        BillAmt.setText(""+amt);
                        waitAmt.setText(" INR " + jsonObject.getString("waitCharge"));
                        TotalAmt.setText(" INR "+jsonObject.getString("totalprice"));
                        // A waiting charge of exactly 200 is labelled as the 12-hour booking
                        // charge; any other value is labelled as a waiting amount.
                        if (Integer.valueOf(jsonObject.getString("waitCharge")) != 200){
                            waitingBlock.setText("WAITING AMOUNT:");
                        }
                        else{
                            waitingBlock.setText("12 Hr Booking Charge :");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute("https://www.backend.example/getBill.php");
    }

    @Override
    public void onBackPressed() {
        // super is never called, so this activity stays on the back stack under a new
        // AllTripActivity.
        startActivity(new Intent(BillActivity.this,AllTripActivity.class));
    }
}
