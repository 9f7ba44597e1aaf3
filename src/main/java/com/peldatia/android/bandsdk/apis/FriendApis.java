/*
 * The user's friends, on the game host.
 */
package com.peldatia.android.bandsdk.apis;

import com.peldatia.android.bandsdk.entity.Friends;
import com.peldatia.band.annotations.annotation.Apis;
import com.peldatia.band.annotations.annotation.Get;
import com.peldatia.band.annotations.api.Api;

/**
 * Declares one GET, /game/friends, with no arguments; FriendApis_ builds its Api with Friends as
 * result and entity class.
 */
@Apis(host = "game")
public interface FriendApis {
    @Get("/game/friends")
    Api<Friends> friends();
}
