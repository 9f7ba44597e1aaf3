/*
 * Stand-in for the Google Play services availability check (com.google.android.gms.common.GooglePlayServicesUtil).
 * The stand-in services are present; a test sets nextStatus to make the next check answer another
 * ConnectionResult code.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    /** The code the next check answers; SUCCESS again once used. */
    public static volatile int nextStatus = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        int status = nextStatus;
        nextStatus = ConnectionResult.SUCCESS;
        return status;
    }
}
