/*
 * The game's official band on the game host: joining it, its information, its posts and notices.
 */
package com.peldatia.android.bandsdk.apis;

import com.peldatia.android.bandsdk.entity.OfficialBand;
import com.peldatia.android.bandsdk.entity.PostInfo;
import com.peldatia.band.annotations.annotation.Apis;
import com.peldatia.band.annotations.annotation.Get;
import com.peldatia.band.annotations.annotation.Post;
import com.peldatia.band.annotations.api.Api;
import com.peldatia.band.annotations.api.Page;
import com.peldatia.band.annotations.api.Pageable;

@Apis(host = "game")
public interface OfficialBandApis {
    /**
     * A POST with no parameters, so no form fields are sent; the answer is read as Void.
     */
    @Post("/game/official_band/join")
    Api<Void> joinOfficialBand();

    /**
     * Answers with an OfficialBand, whose constructor reads no field of the JSON.
     */
    @Get("/game/official_band")
    Api<OfficialBand> isOfficialBandMember();

    /**
     * Page is not a placeholder: OfficialBandApis_ appends its query with page.addPageQuery after
     * the encoded band key, and reads the answer as a Pageable of PostInfo.
     */
    @Get("/game/official_band/posts?band_key={bandKey}")
    Api<Pageable<PostInfo>> getPosts(String bandKey, Page page);

    /**
     * Same shape as getPosts, on the notices path.
     */
    @Get("/game/official_band/notices?band_key={bandKey}")
    Api<Pageable<PostInfo>> getNotices(String bandKey, Page page);
}
