/*
 * Written by hand as the annotation processor would generate it from GuildBandApis: each method returns
 * the Api its annotation names on the game host. A GET's {placeholders} are filled URL-encoded;
 * a POST's arguments travel as form fields named after its parameters in snake case.
 */
package com.peldatia.android.bandsdk.apis;

import android.net.Uri;

import com.android.volley.Request;
import com.peldatia.android.bandsdk.entity.BandKey;
import com.peldatia.android.bandsdk.entity.PostInfo;
import com.peldatia.band.annotations.api.Api;
import com.peldatia.band.annotations.api.Page;
import com.peldatia.band.annotations.api.Pageable;
import com.peldatia.band.annotations.api.Scheme;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds each guild band call as a Scheme.CONDITIONAL Api on host "game". createBand and leaveBand
 * send form fields only, joinBand adds a file map, and the two listing calls put the band key and
 * the page into the path. The unchecked suppression covers the raw Pageable class passed where a
 * Class of Pageable<PostInfo> is expected.
 */
@SuppressWarnings("unchecked")
public class GuildBandApis_ implements GuildBandApis {
    private static final String HOST = "game";

    @Override
    public Api<BandKey> createBand(String name) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", String.valueOf(name));
        return new Api<BandKey>(Request.Method.POST, Scheme.CONDITIONAL, HOST, "/game/guild_bands", params, null, false, BandKey.class, BandKey.class);
    }

    @Override
    public Api<Void> joinBand(String bandKey, String name, File imageFile) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("band_key", String.valueOf(bandKey));
        params.put("name", String.valueOf(name));
        Map<String, File> files = new HashMap<String, File>();
        // imageFile goes in as is, without String.valueOf, so a null file stays null in the map
        // rather than becoming text.
        files.put("image_file", imageFile);
        return new Api<Void>(Request.Method.POST, Scheme.CONDITIONAL, HOST, "/game/guild_bands/join", params, files, false, Void.class, Void.class);
    }

    @Override
    public Api<Void> leaveBand(String bandKey) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("band_key", String.valueOf(bandKey));
        return new Api<Void>(Request.Method.POST, Scheme.CONDITIONAL, HOST, "/game/guild_bands/leave", params, null, false, Void.class, Void.class);
    }

    @Override
    public Api<Pageable<PostInfo>> getPosts(String bandKey, Page page) {
        // The band key is encoded first, and addPageQuery then receives the path already holding
        // band_key and returns the path that is sent.
        String path = page.addPageQuery("/game/guild_bands/posts?band_key=" + Uri.encode(String.valueOf(bandKey)));
        // Java cannot write Pageable<PostInfo>.class, so the raw Pageable is the result class, and
        // PostInfo, passed separately, names the item type.
        return new Api<Pageable<PostInfo>>(Request.Method.GET, Scheme.CONDITIONAL, HOST, path, null, null, false, (Class) Pageable.class, PostInfo.class);
    }

    @Override
    public Api<Pageable<PostInfo>> getNotices(String bandKey, Page page) {
        String path = page.addPageQuery("/game/guild_bands/notices?band_key=" + Uri.encode(String.valueOf(bandKey)));
        // Built the same way as getPosts, on the notices path.
        return new Api<Pageable<PostInfo>>(Request.Method.GET, Scheme.CONDITIONAL, HOST, path, null, null, false, (Class) Pageable.class, PostInfo.class);
    }
}
