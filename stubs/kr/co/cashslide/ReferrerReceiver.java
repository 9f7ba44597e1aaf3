/*
 * Stand-in for the install-referrer receiver of the Cashslide ad SDK, which is not served.
 * It takes the referrer from the broadcast as that SDK's client would and keeps it.
 */
package kr.co.cashslide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {

    public static String lastReferrer;

    public ReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            lastReferrer = intent.getExtras().getString("referrer");
        }
    }
}
