/*
 * Wires the slide menu's entries. Each entry is looked up among the SlidingMenu's views by id and
 * marked selected when its label matches the caller's current title. A tap on an entry closes the
 * menu and, unless that entry is the current screen, starts the entry's activity.
 */
package com.sysaren.driver.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sysaren.driver.AllTripActivity;
import com.sysaren.driver.EmergencyRequest;
import com.sysaren.driver.R;

public class Common {

    // Joins the slide menu's entries to their screens; the entry titled "current" is the screen shown.
    public void SlideMenuDesign(SlidingMenu slidingMenu, Activity activity, String current) {
        menuEntry(slidingMenu, activity, current, R.id.menu_all_trip, AllTripActivity.class);
        menuEntry(slidingMenu, activity, current, R.id.menu_emergency, EmergencyRequest.class);
    }

    private void menuEntry(final SlidingMenu slidingMenu, final Activity activity, String current, int entryId, final Class<? extends Activity> screen) {
        TextView entry = (TextView) slidingMenu.findViewById(entryId);
        // The match is on the entry's displayed text, so current must equal the layout's label
        // exactly; the result is fixed when the listener is set.
        final boolean isCurrent = entry.getText().toString().equals(current);
        entry.setSelected(isCurrent);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes on every tap, so tapping the current entry only closes it.
                slidingMenu.toggle();
                if (!isCurrent) {
                    activity.startActivity(new Intent(activity, screen));
                }
            }
        });
    }
}
