/*
 * Stand-in for the install-referrer receiver of Google's conversion tracking SDK, which is not served.
 * It takes the referrer from the broadcast as that SDK's client would and keeps it.
 */
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

    public static String lastReferrer;

    public InstallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            lastReferrer = intent.getExtras().getString("referrer");
        }
    }
}
