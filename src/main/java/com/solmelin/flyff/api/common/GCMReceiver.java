/*
 * Makes the GCM broadcast receiver hand incoming push intents to GCMIntentService instead of the
 * library's default service name.
 */
package com.solmelin.flyff.api.common;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getCanonicalName();
    }
}
