/*
 * Written by hand as the annotation processor would generate it from FriendApis: each method returns
 * the Api its annotation names on the game host. A GET's {placeholders} are filled URL-encoded;
 * a POST's arguments travel as form fields named after its parameters in snake case.
 */
package com.peldatia.android.bandsdk.apis;

import com.android.volley.Request;
import com.peldatia.android.bandsdk.entity.Friends;
import com.peldatia.band.annotations.api.Api;
import com.peldatia.band.annotations.api.Scheme;

public class FriendApis_ implements FriendApis {
    private static final String HOST = "game";

    @Override
    public Api<Friends> friends() {
        return new Api<Friends>(Request.Method.GET, Scheme.CONDITIONAL, HOST, "/game/friends", null, null, false, Friends.class, Friends.class);
    }
}
