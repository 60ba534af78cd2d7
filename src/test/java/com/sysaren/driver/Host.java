/*
 * Gives every test the same wiring. pointAt routes the app's https requests to a local backend and
 * makes AsyncTask work run at once, and signIn stores the driver id. launch starts the trip list,
 * settle delivers queued main-thread work, and card reads a laid-out list item. Call pointAt
 * before launch or open, since proxy and TLS settings are read when each connection is made.
 */
package com.sysaren.driver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.Backend;

/** Joins the app in Robolectric to a backend stand-in and lets its requests finish. */
final class Host {

    private Host() {
    }

    /** Sends the app's https URLs to the backend listening on this port, trusting its certificate, and runs each request as it is made. */
    static void pointAt(int port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) starts an empty key store, so the backend's certificate is the only
            // one the factory below trusts.
            trusted.load(null, null);
            trusted.setCertificateEntry("backend", Backend.keys().getCertificate("backend"));
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            // Applies to https connections created from now on; a server presenting any other
            // certificate fails the handshake.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // AsyncTask background work runs on the calling thread at once, while its result still
        // waits on the main looper until settle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Stores the signed-in driver as the app reads it (no sign-in screen is in these files). */
    static void signIn(String driverId) {
        // commit writes synchronously, so the id is stored before any activity reads it.
        context().getSharedPreferences("Pref", Context.MODE_PRIVATE).edit().putString("driverid", driverId).commit();
    }

    /** Starts the trip list as the launcher does, and lets its first requests finish. */
    static AllTripActivity launch() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage("com.sysaren.driver");
        AllTripActivity activity = Robolectric.buildActivity(AllTripActivity.class, launcher).setup().get();
        settle();
        return activity;
    }

    /** Runs what the main thread has queued: the answers of the requests, and what they start. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card at this position of the trip list, laid out tall enough to hold every card. */
    static View card(RecyclerView list, int position) {
        // EXACTLY specs of 1000 by 20000 pixels leave room for every card, so each one is bound
        // and findViewHolderForAdapterPosition does not return null for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
