/*
 * A band's members, on the game host.
 */
package com.peldatia.android.bandsdk.apis;

import com.peldatia.android.bandsdk.entity.Members;
import com.peldatia.band.annotations.annotation.Apis;
import com.peldatia.band.annotations.annotation.Get;
import com.peldatia.band.annotations.api.Api;

/**
 * The host "game" is the same HOST value that MemberApis_ passes to every Api it builds.
 */
@Apis(host = "game")
public interface MemberApis {
    /**
     * MemberApis_ sends excludeMyself as the text "true" or "false", from String.valueOf.
     */
    @Get("/game/members?band_key={bandKey}&exclude_myself={excludeMyself}")
    Api<Members> members(String bandKey, boolean excludeMyself);
}
