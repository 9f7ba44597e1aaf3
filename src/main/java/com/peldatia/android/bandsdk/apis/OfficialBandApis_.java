/*
 * Written by hand as the annotation processor would generate it from OfficialBandApis: each method returns
 * the Api its annotation names on the game host. A GET's {placeholders} are filled URL-encoded;
 * a POST's arguments travel as form fields named after its parameters in snake case.
 */
package com.peldatia.android.bandsdk.apis;

import android.net.Uri;

import com.android.volley.Request;
import com.peldatia.android.bandsdk.entity.OfficialBand;
import com.peldatia.android.bandsdk.entity.PostInfo;
import com.peldatia.band.annotations.api.Api;
import com.peldatia.band.annotations.api.Page;
import com.peldatia.band.annotations.api.Pageable;
import com.peldatia.band.annotations.api.Scheme;

@SuppressWarnings("unchecked")
public class OfficialBandApis_ implements OfficialBandApis {
    private static final String HOST = "game";

    @Override
    public Api<Void> joinOfficialBand() {
        return new Api<Void>(Request.Method.POST, Scheme.CONDITIONAL, HOST, "/game/official_band/join", null, null, false, Void.class, Void.class);
    }

    @Override
    public Api<OfficialBand> isOfficialBandMember() {
        return new Api<OfficialBand>(Request.Method.GET, Scheme.CONDITIONAL, HOST, "/game/official_band", null, null, false, OfficialBand.class, OfficialBand.class);
    }

    @Override
    public Api<Pageable<PostInfo>> getPosts(String bandKey, Page page) {
        String path = page.addPageQuery("/game/official_band/posts?band_key=" + Uri.encode(String.valueOf(bandKey)));
        return new Api<Pageable<PostInfo>>(Request.Method.GET, Scheme.CONDITIONAL, HOST, path, null, null, false, (Class) Pageable.class, PostInfo.class);
    }

    @Override
    public Api<Pageable<PostInfo>> getNotices(String bandKey, Page page) {
        String path = page.addPageQuery("/game/official_band/notices?band_key=" + Uri.encode(String.valueOf(bandKey)));
        return new Api<Pageable<PostInfo>>(Request.Method.GET, Scheme.CONDITIONAL, HOST, path, null, null, false, (Class) Pageable.class, PostInfo.class);
    }
}
