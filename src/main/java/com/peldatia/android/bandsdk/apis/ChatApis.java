/*
 * Chat messages to another user on the game host: an invitation to a band, or a plain message.
 */
package com.peldatia.android.bandsdk.apis;

import com.peldatia.band.annotations.annotation.Apis;
import com.peldatia.band.annotations.annotation.Post;
import com.peldatia.band.annotations.api.Api;

@Apis(host = "game")
public interface ChatApis {
    @Post("/game/chat/invite")
    Api<Void> invite(String receiverKey, String bandKey, String linkMainText, String linkSubText, String imageUrl, String customUrlJson);

    @Post("/game/chat/message")
    Api<Void> message(String receiverKey, String bandKey, String linkMainText, String linkSubText, String imageUrl, String customUrlJson);
}
