/*
 * Written by hand as the annotation processor would generate it from MemberApis: each method returns
 * the Api its annotation names on the game host. A GET's {placeholders} are filled URL-encoded;
 * a POST's arguments travel as form fields named after its parameters in snake case.
 */
package com.peldatia.android.bandsdk.apis;

import android.net.Uri;

import com.android.volley.Request;
import com.peldatia.android.bandsdk.entity.Members;
import com.peldatia.band.annotations.api.Api;
import com.peldatia.band.annotations.api.Scheme;

public class MemberApis_ implements MemberApis {
    private static final String HOST = "game";

    @Override
    public Api<Members> members(String bandKey, boolean excludeMyself) {
        String path = "/game/members?band_key=" + Uri.encode(String.valueOf(bandKey)) + "&exclude_myself=" + Uri.encode(String.valueOf(excludeMyself));
        return new Api<Members>(Request.Method.GET, Scheme.CONDITIONAL, HOST, path, null, null, false, Members.class, Members.class);
    }
}
