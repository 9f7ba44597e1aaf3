/*
 * The band account calls on the game host: token check, profile, disconnect and quota.
 */
package com.peldatia.android.bandsdk.apis;

import com.peldatia.android.bandsdk.entity.Profile;
import com.peldatia.android.bandsdk.entity.Quotas;
import com.peldatia.band.annotations.annotation.Apis;
import com.peldatia.band.annotations.annotation.Get;
import com.peldatia.band.annotations.annotation.Post;
import com.peldatia.band.annotations.api.Api;

@Apis(host = "game")
public interface AccountApis {
    @Get("/game/token")
    Api<Void> validateAccessToken();

    @Get("/game/profile")
    Api<Profile> getProfile();

    @Post("/game/disconnect")
    Api<Void> disconnect();

    @Get("/game/quotas")
    Api<Quotas> getQuotas();
}
