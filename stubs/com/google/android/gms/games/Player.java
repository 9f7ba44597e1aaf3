/*
 * Stand-in for a Google Play games player (com.google.android.gms.games.Player).
 */
package com.google.android.gms.games;

public class Player {

    private final String playerId;

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
