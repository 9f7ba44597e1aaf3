/*
 * Written by hand as the annotation processor would generate it from ChatApis: each method returns
 * the Api its annotation names on the game host. A GET's {placeholders} are filled URL-encoded;
 * a POST's arguments travel as form fields named after its parameters in snake case.
 */
package com.peldatia.android.bandsdk.apis;

import com.android.volley.Request;
import com.peldatia.band.annotations.api.Api;
import com.peldatia.band.annotations.api.Scheme;

import java.util.HashMap;
import java.util.Map;

public class ChatApis_ implements ChatApis {
    private static final String HOST = "game";

    @Override
    public Api<Void> invite(String receiverKey, String bandKey, String linkMainText, String linkSubText, String imageUrl, String customUrlJson) {
        return new Api<Void>(Request.Method.POST, Scheme.CONDITIONAL, HOST, "/game/chat/invite",
                params(receiverKey, bandKey, linkMainText, linkSubText, imageUrl, customUrlJson), null, false, Void.class, Void.class);
    }

    @Override
    public Api<Void> message(String receiverKey, String bandKey, String linkMainText, String linkSubText, String imageUrl, String customUrlJson) {
        return new Api<Void>(Request.Method.POST, Scheme.CONDITIONAL, HOST, "/game/chat/message",
                params(receiverKey, bandKey, linkMainText, linkSubText, imageUrl, customUrlJson), null, false, Void.class, Void.class);
    }

    private static Map<String, String> params(String receiverKey, String bandKey, String linkMainText, String linkSubText, String imageUrl, String customUrlJson) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("receiver_key", String.valueOf(receiverKey));
        params.put("band_key", String.valueOf(bandKey));
        params.put("link_main_text", String.valueOf(linkMainText));
        params.put("link_sub_text", String.valueOf(linkSubText));
        params.put("image_url", String.valueOf(imageUrl));
        params.put("custom_url_json", String.valueOf(customUrlJson));
        return params;
    }
}
