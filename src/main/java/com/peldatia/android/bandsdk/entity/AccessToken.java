/*
 * An access token with the refresh token that renews it, its lifetime in seconds and the time it
 * was issued in epoch milliseconds. From the auth host's answer it counts as issued on arrival.
 */
package com.peldatia.android.bandsdk.entity;

import org.json.JSONObject;

public class AccessToken {

    private final String refreshToken;
    private final String accessToken;
    private final int expiresIn;
    private final long issuedAt;

    public AccessToken(String refreshToken, String accessToken, int expiresIn, long issuedAt) {
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.issuedAt = issuedAt;
    }

    public AccessToken(JSONObject jsonObject) {
        this(jsonObject.optString("refresh_token", null), jsonObject.optString("access_token", null),
                jsonObject.optInt("expires_in", 0), System.currentTimeMillis());
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public long getIssuedAt() {
        return issuedAt;
    }
}
