/*
 * Stand-in for the result codes of the Google Play games screens
 * (com.google.android.gms.games.GamesActivityResultCodes).
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
