/*
 * Stand-in for Google Play services' token issuer (com.google.android.gms.auth.GoogleAuthUtil): it
 * issues an OAuth token for the device's account, the app and the scope; an account the device does
 * not hold fails as the real one does.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class GoogleAuthUtil {

    private static final AtomicLong issued = new AtomicLong();

    public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || !accountName.equals(GoogleApiClient.standInDeviceAccount(context))) {
            throw new GoogleAuthException("BadUsername");
        }
        String seed = context.getPackageName() + "|" + accountName + "|" + scope + "|" + issued.incrementAndGet();
        return "ya29." + UUID.nameUUIDFromBytes(seed.getBytes("UTF-8")).toString().replace("-", "");
    }
}
