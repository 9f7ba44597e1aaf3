/*
 * Stand-in for the GCM client library's receiver (gcm.jar, com.google.android.gcm), which is not
 * served: it hands every intent of the push service to the app's push service, whose class the
 * app names by overriding getGCMIntentServiceClassName.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        GCMBaseIntentService.runIntentInService(context, intent, getGCMIntentServiceClassName(context));
    }

    /** The library's default: a GCMIntentService in the app's package. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
