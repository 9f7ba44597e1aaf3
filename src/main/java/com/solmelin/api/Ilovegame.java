package com.solmelin.api;

import android.util.Log;

/**
 * The SDK's centre: it keeps the game's activity, initialises against the game's server and
 * carries out what the game, the SDK's screens and the bridge ask of it.
 */
public class Ilovegame {

    private static final String TAG = "ILoveGameSDK";

    /** Products are looked up in the keyed in-app map (true) or the positional lists (false). */
    public static boolean m_bNewCharge = false;

    public static void logDebug(String msg) {
        logDebug(TAG, msg);
    }

    public static void logDebug(String tag, String msg) {
        if (Settings.is_debugable()) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
