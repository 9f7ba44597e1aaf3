/*
 * Stand-in for the Google Play games leaderboards API
 * (com.google.android.gms.games.leaderboard.Leaderboards): it keeps each player's best score per
 * leaderboard and gives the intent of the leaderboards screen.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Leaderboards {

    /** Best scores, by "playerId/leaderboardId". */
    public final Map<String, Long> best = Collections.synchronizedMap(new HashMap<String, Long>());

    public Leaderboards() {
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtra("com.google.android.gms.games.PLAYER_ID", player(client).getPlayerId());
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        String key = player(client).getPlayerId() + "/" + leaderboardId;
        synchronized (best) {
            Long old = best.get(key);
            if (old == null || score > old) {
                best.put(key, score);
            }
        }
    }

    private static Player player(GoogleApiClient client) {
        Player player = Games.Players.getCurrentPlayer(client);
        if (player == null) {
            throw new IllegalStateException("GoogleApiClient must be connected.");
        }
        return player;
    }
}
