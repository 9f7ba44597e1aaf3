/*
 * Stand-in for the Google Play games players API (com.google.android.gms.games.Players): the signed-in
 * player, whose id the app and the account always give.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {

    Players() {
    }

    /** The signed-in player, or null while the client is not signed in. */
    public Player getCurrentPlayer(GoogleApiClient client) {
        if (!client.isConnected() || client.standInAccount() == null) {
            return null;
        }
        return new Player("g" + client.standInNumber("games", 20));
    }
}
