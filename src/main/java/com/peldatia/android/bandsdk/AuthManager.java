/*
 * The stored login of the band SDK: the access token and user key kept on the device, and a
 * server-side check of the token that refreshes it when the check fails.
 */
package com.peldatia.android.bandsdk;

import android.content.Context;

import com.peldatia.android.bandsdk.api.ApiCallbacks;
import com.peldatia.android.bandsdk.entity.AccessToken;

public interface AuthManager {
    String getStoredAccessToken();

    String getStoredUserKey();

    void checkAndRefreshAccessToken(Context context, ApiCallbacks<AccessToken> callback);
}
