/*
 * Written by hand as the annotation processor would generate it from BandApis: each method returns
 * the Api its annotation names on the game host. A GET's {placeholders} are filled URL-encoded;
 * a POST's arguments travel as form fields named after its parameters in snake case.
 */
package com.peldatia.android.bandsdk.apis;

import com.android.volley.Request;
import com.peldatia.android.bandsdk.entity.Bands;
import com.peldatia.band.annotations.api.Api;
import com.peldatia.band.annotations.api.Scheme;

import java.util.HashMap;
import java.util.Map;

public class BandApis_ implements BandApis {
    private static final String HOST = "game";

    @Override
    public Api<Bands> bands() {
        return new Api<Bands>(Request.Method.GET, Scheme.CONDITIONAL, HOST, "/game/bands", null, null, false, Bands.class, Bands.class);
    }

    @Override
    public Api<Void> post(String bandKey, String postBody, String postImageUrl, String linkMainText, String linkSubText, String customUrlJson) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("band_key", String.valueOf(bandKey));
        params.put("post_body", String.valueOf(postBody));
        params.put("post_image_url", String.valueOf(postImageUrl));
        params.put("link_main_text", String.valueOf(linkMainText));
        params.put("link_sub_text", String.valueOf(linkSubText));
        params.put("custom_url_json", String.valueOf(customUrlJson));
        return new Api<Void>(Request.Method.POST, Scheme.CONDITIONAL, HOST, "/game/posts", params, null, false, Void.class, Void.class);
    }
}
