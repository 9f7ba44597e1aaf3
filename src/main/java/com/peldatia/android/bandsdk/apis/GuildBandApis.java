/*
 * Guild bands on the game host: create, join (with a profile image), leave, and their posts and notices.
 */
package com.peldatia.android.bandsdk.apis;

import com.peldatia.android.bandsdk.entity.BandKey;
import com.peldatia.android.bandsdk.entity.PostInfo;
import com.peldatia.band.annotations.annotation.Apis;
import com.peldatia.band.annotations.annotation.Get;
import com.peldatia.band.annotations.annotation.Post;
import com.peldatia.band.annotations.api.Api;
import com.peldatia.band.annotations.api.Page;
import com.peldatia.band.annotations.api.Pageable;

import java.io.File;

/**
 * Declares the guild band endpoints that GuildBandApis_ turns into Api objects: three POSTs whose
 * arguments become form fields, and two paged GETs that take the band key in the query.
 */
@Apis(host = "game")
public interface GuildBandApis {
    @Post("/game/guild_bands")
    Api<BandKey> createBand(String name);

    /**
     * The File is not a form field: it travels as a separate file part.
     */
    @Post("/game/guild_bands/join")
    Api<Void> joinBand(String bandKey, String name, File imageFile);

    @Post("/game/guild_bands/leave")
    Api<Void> leaveBand(String bandKey);

    /**
     * The Page argument has no placeholder; its query is added to the path after band_key.
     */
    @Get("/game/guild_bands/posts?band_key={bandKey}")
    Api<Pageable<PostInfo>> getPosts(String bandKey, Page page);

    @Get("/game/guild_bands/notices?band_key={bandKey}")
    Api<Pageable<PostInfo>> getNotices(String bandKey, Page page);
}
