/*
 * Written by hand as the annotation processor would generate it from AuthApis: each method returns
 * the Api its annotation names on the auth host. A GET's {placeholders} are filled URL-encoded;
 * a POST's arguments travel as form fields named after its parameters in snake case.
 */
package com.peldatia.android.bandsdk.apis;

import android.net.Uri;

import com.android.volley.Request;
import com.peldatia.android.bandsdk.entity.AccessToken;
import com.peldatia.band.annotations.api.Api;
import com.peldatia.band.annotations.api.Scheme;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds each auth call as a Scheme.CONDITIONAL Api on host "auth". The two token calls use
 * AccessToken as both result and entity class, and the other calls use Void. authorize puts its
 * arguments into the path; the POST calls pass a map of form fields and no files.
 */
public class AuthApis_ implements AuthApis {
    private static final String HOST = "auth";

    @Override
    public Api<Void> authorize(String clientId, String locale, String keyHash) {
        // Each value goes through String.valueOf before Uri.encode, so a null argument is sent as
        // the text "null"; e.g. locale "en_US" stays en_US, while a key hash ending in "=" ends in
        // %3D.
        String path = "/auth/authorize?client_id=" + Uri.encode(String.valueOf(clientId)) + "&locale=" + Uri.encode(String.valueOf(locale))
                + "&key_hash=" + Uri.encode(String.valueOf(keyHash));
        // Both maps are null because this GET sends everything in the path.
        return new Api<Void>(Request.Method.GET, Scheme.CONDITIONAL, HOST, path, null, null, false, Void.class, Void.class);
    }

    @Override
    public Api<AccessToken> issueAccessToken(String clientId, String code, long clientGrantTime, String clientSecret) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", String.valueOf(clientId));
        params.put("code", String.valueOf(code));
        // clientGrantTime is a long, so it is sent as its decimal digits.
        params.put("client_grant_time", String.valueOf(clientGrantTime));
        params.put("client_secret", String.valueOf(clientSecret));
        return new Api<AccessToken>(Request.Method.POST, Scheme.CONDITIONAL, HOST, "/auth/token", params, null, false, AccessToken.class, AccessToken.class);
    }

    @Override
    public Api<AccessToken> refreshAccessToken(String clientId, String refreshToken, long clientGrantTime, String clientSecret) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", String.valueOf(clientId));
        // refresh_token takes the place of code; the other three fields are named as in
        // issueAccessToken.
        params.put("refresh_token", String.valueOf(refreshToken));
        params.put("client_grant_time", String.valueOf(clientGrantTime));
        params.put("client_secret", String.valueOf(clientSecret));
        return new Api<AccessToken>(Request.Method.POST, Scheme.CONDITIONAL, HOST, "/auth/token/refresh", params, null, false, AccessToken.class, AccessToken.class);
    }

    @Override
    public Api<Void> sendAckForRefreshSuccess(String refreshToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("refresh_token", String.valueOf(refreshToken));
        // Only the refresh token is sent, and the answer carries no result, hence Void.
        return new Api<Void>(Request.Method.POST, Scheme.CONDITIONAL, HOST, "/auth/token/ack", params, null, false, Void.class, Void.class);
    }
}
