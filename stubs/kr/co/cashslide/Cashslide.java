/*
 * Stand-in for the Cashslide ad SDK's client (kr.co.cashslide.Cashslide), which is not served. It
 * keeps every report in events, as "app key: first launch" (with the install referrer its
 * ReferrerReceiver took, once per install in the app's preferences) or "app key: mission".
 */
package kr.co.cashslide;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cashslide {

    /** Every report, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final Context context;
    private final String appKey;

    public Cashslide(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    public void appFirstLaunched() {
        SharedPreferences prefs = context.getSharedPreferences("cashslide", 0);
        if (!prefs.getBoolean(appKey, false)) {
            prefs.edit().putBoolean(appKey, true).commit();
            events.add(appKey + ": first launch " + ReferrerReceiver.lastReferrer);
        }
    }

    public void missionCompleted() {
        events.add(appKey + ": mission");
    }
}
