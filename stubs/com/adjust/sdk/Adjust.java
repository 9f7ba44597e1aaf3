/*
 * Stand-in for the Adjust SDK (com.adjust.sdk.Adjust), an attribution and analytics service that
 * is not rebuilt. It keeps the config it was started with (config), every event tracked (events,
 * "token" or "token=revenue currency") and the sessions' resume and pause. Starting attributes the
 * install as Adjust does for one without a campaign click: to the app's organic tracker, whose token
 * it derives from the app token and environment; the attribution is kept in the app's preferences
 * and the listener hears it on the main thread when it is new.
 */
package com.adjust.sdk;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Adjust {

    private static final String TAG = "Adjust";

    /** The config of the last start, or null before one. */
    public static AdjustConfig config;
    /** Every event tracked since the start, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** The attribution the listener was last told. */
    public static AdjustAttribution attribution;
    /** Whether a session is running (between onResume and onPause). */
    public static boolean resumed;

    private Adjust() {
    }

    /** Starts the SDK; an app token must be 12 letters or digits, as Adjust's are. */
    public static void onCreate(AdjustConfig adjustConfig) {
        if (adjustConfig.appToken == null || !adjustConfig.appToken.matches("[a-z0-9]{12}")) {
            Log.e(TAG, "malformed app token " + adjustConfig.appToken);
            return;
        }
        config = adjustConfig;
        events.clear();
        resumed = true;
        attribute(adjustConfig);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null || event.eventToken == null || event.eventToken.isEmpty()) {
            Log.e(TAG, "event not tracked: " + (config == null ? "not started" : "no token"));
            return;
        }
        events.add(event.toString());
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    private static void attribute(final AdjustConfig adjustConfig) {
        final AdjustAttribution organic = new AdjustAttribution();
        organic.trackerToken = token(adjustConfig.appToken + "/" + adjustConfig.environment);
        organic.trackerName = "Organic";
        organic.network = "Organic";
        SharedPreferences prefs = adjustConfig.context.getSharedPreferences("adjust_attribution", 0);
        if (organic.trackerToken.equals(prefs.getString("trackerToken", null)) || adjustConfig.listener == null) {
            return;
        }
        prefs.edit().putString("trackerToken", organic.trackerToken).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                attribution = organic;
                adjustConfig.listener.onAttributionChanged(organic);
            }
        });
    }

    /** A six-letter tracker token for a text, as Adjust's tracker tokens look. */
    private static String token(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).toString(36).substring(0, 6);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
