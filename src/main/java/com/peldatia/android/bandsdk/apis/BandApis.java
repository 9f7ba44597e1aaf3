/*
 * The user's bands and posting to a band, on the game host.
 */
package com.peldatia.android.bandsdk.apis;

import com.peldatia.android.bandsdk.entity.Bands;
import com.peldatia.band.annotations.annotation.Apis;
import com.peldatia.band.annotations.annotation.Get;
import com.peldatia.band.annotations.annotation.Post;
import com.peldatia.band.annotations.api.Api;

@Apis(host = "game")
public interface BandApis {
    @Get("/game/bands")
    Api<Bands> bands();

    @Post("/game/posts")
    Api<Void> post(String bandKey, String postBody, String postImageUrl, String linkMainText, String linkSubText, String customUrlJson);
}
