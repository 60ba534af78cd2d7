/*
 * Reads everything from the launching Intent's extras and shows it as labels, making no request of
 * its own. The end button hands only the trip id on to BillActivity, then closes this screen.
 */
package com.sysaren.driver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

// The accepted trip: its points and kind, and the button that ends it into its bill.
public class TrackerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker);
        final Intent trip = getIntent();
        TextView tripType = (TextView) findViewById(R.id.tripType);
        // The 12-hour check comes first, so an intent with isTwalve "yes" and isRoundTrip 1 shows
        // "12 Hr Booking"; calling "yes".equals also copes with a missing extra.
        if ("yes".equals(trip.getStringExtra("isTwalve"))) {
            tripType.setText("12 Hr Booking");
        } else if (trip.getIntExtra("isRoundTrip", 0) == 1) {
            tripType.setText("Round Trip");
        } else {
            tripType.setText("One Way");
        }
        ((TextView) findViewById(R.id.tripPickup)).setText("Pickup: " + trip.getStringExtra("lat") + ", " + trip.getStringExtra("lon"));
        ((TextView) findViewById(R.id.tripDrop)).setText("Drop: " + trip.getStringExtra("droplat") + ", " + trip.getStringExtra("droplon"));
        findViewById(R.id.endTrip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TrackerActivity.this, BillActivity.class).putExtra("id", trip.getStringExtra("id")));
                // Finishing here means Back from the bill does not return to this trip.
                finish();
            }
        });
    }
}
