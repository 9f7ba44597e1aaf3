/*
 * Stand-in for the AppsFlyer SDK's old static API (com.appsflyer.AppsFlyerLib), an attribution and
 * analytics service that is not rebuilt. It keeps the dev key and customer user id it is given and
 * every report in events, as "name" or "name {values}"; the launch report ("install" the first time
 * in the app's preferences, then "launch") and events need a dev key, as AppsFlyer does.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";

    public static String devKey;
    public static String customerUserId;
    /** Every report, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
        devKey = key;
    }

    public static void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /** Reports the app's launch. */
    public static void sendTracking(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", 0);
        if (report(prefs.getBoolean("installed", false) ? "launch" : "install")) {
            prefs.edit().putBoolean("installed", true).commit();
        }
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        report(eventName + " {" + eventValue + "}");
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        report(eventName + " " + new TreeMap<String, Object>(eventValues));
    }

    public static void onActivityResume(Activity activity) {
        report("resume " + activity.getLocalClassName());
    }

    public static void onActivityPause(Activity activity) {
        report("pause " + activity.getLocalClassName());
    }

    private static boolean report(String event) {
        if (devKey == null || devKey.isEmpty()) {
            Log.e(TAG, "no dev key: " + event + " not sent");
            return false;
        }
        events.add(event);
        return true;
    }
}
