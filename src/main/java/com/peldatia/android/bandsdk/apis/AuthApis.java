/*
 * The auth host's calls: the sign-in page's address, and issuing, refreshing and acknowledging tokens.
 */
package com.peldatia.android.bandsdk.apis;

import com.peldatia.android.bandsdk.entity.AccessToken;
import com.peldatia.band.annotations.annotation.Apis;
import com.peldatia.band.annotations.annotation.Get;
import com.peldatia.band.annotations.annotation.Post;
import com.peldatia.band.annotations.api.Api;

/**
 * Declares the auth host's endpoints for AuthApis_ to build: authorize is a GET whose query
 * carries the client id, locale and key hash, and the three token calls are POSTs whose arguments
 * become form fields.
 */
@Apis(host = "auth")
public interface AuthApis {
    @Get("/auth/authorize?client_id={clientId}&locale={locale}&key_hash={keyHash}")
    Api<Void> authorize(String clientId, String locale, String keyHash);

    @Post("/auth/token")
    Api<AccessToken> issueAccessToken(String clientId, String code, long clientGrantTime, String clientSecret);

    /**
     * Takes the refresh token where issueAccessToken takes the code.
     */
    @Post("/auth/token/refresh")
    Api<AccessToken> refreshAccessToken(String clientId, String refreshToken, long clientGrantTime, String clientSecret);

    @Post("/auth/token/ack")
    Api<Void> sendAckForRefreshSuccess(String refreshToken);
}
