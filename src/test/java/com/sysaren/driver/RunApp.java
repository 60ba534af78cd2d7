/*
 * A manual entry point that asserts nothing. It wires the app to a backend already listening on
 * backend.port (8080 by default) as the driver given by -Ddriver (7 by default), then launches the
 * trip list. It prints the menu header, then one line per card.
 */
package com.sysaren.driver;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, against a backend stand-in already running, and prints
 * what the trip list shows. Kept out of the default test run (see the README):
 * mvn test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false -Dbackend.port=8080 -Ddriver=7
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        Host.pointAt(Integer.parseInt(System.getProperty("backend.port", "8080")));
        Host.signIn(System.getProperty("driver", "7"));
        AllTripActivity activity = Host.launch();

        View screen = activity.findViewById(android.R.id.content);
        System.out.println("Menu: " + text(screen, R.id.txt_user_name) + " | " + text(screen, R.id.txt_user_number)
                + " | " + text(screen, R.id.txt_driver_status));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Every adapter position is printed, hidden cards included, so each card's number is its
        // adapter position plus one.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = Host.card(list, i);
            StringBuilder shown = new StringBuilder("Card " + (i + 1) + ":");
            if (card.getVisibility() == View.VISIBLE) {
                printTexts(card, shown);
            } else {
                shown.append(" (hidden)");
            }
            System.out.println(shown);
        }
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void printTexts(View view, StringBuilder shown) {
        // isShown is false when this view or any ancestor is not visible, so gone parts of a
        // visible card are left out.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are skipped: a card holding the texts "A" and "" prints as "Card 1:
        // [A]".
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            shown.append(" [").append(((TextView) view).getText()).append(']');
        }
        // Children are visited in index order, depth first, so texts appear in their layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
