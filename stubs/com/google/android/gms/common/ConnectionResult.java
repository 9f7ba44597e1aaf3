/*
 * Stand-in for a Google Play services connection result (com.google.android.gms.common.ConnectionResult):
 * the codes, and a resolution that starts an activity for its result.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Holds its resolution as a plain Intent started with startActivityForResult, unlike Play
 * services, whose resolution is a PendingIntent started through startIntentSenderForResult.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int NETWORK_ERROR = 7;
    public static final int SERVICE_INVALID = 9;

    private final int statusCode;
    private final Intent resolution;

    public ConnectionResult(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            try {
                activity.startActivityForResult(resolution, requestCode);
            } catch (ActivityNotFoundException e) {
                throw new IntentSender.SendIntentException(e);
            }
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + ", resolution=" + resolution + "}";
    }
}
