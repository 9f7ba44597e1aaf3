/*
 * Stand-in for the Google Play games achievements API
 * (com.google.android.gms.games.achievement.Achievements): it keeps, per player, the achievements
 * unlocked and the steps added, and gives the intent of the achievements screen.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Achievements {

    /** Unlocked achievements, as "playerId/achievementId". */
    public final Set<String> unlocked = Collections.synchronizedSet(new LinkedHashSet<String>());
    /** Steps added to incremental achievements, by "playerId/achievementId". */
    public final Map<String, Integer> steps = Collections.synchronizedMap(new HashMap<String, Integer>());

    public Achievements() {
    }

    public void unlock(GoogleApiClient client, String id) {
        unlocked.add(key(client, id));
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        String key = key(client, id);
        synchronized (steps) {
            Integer done = steps.get(key);
            steps.put(key, (done == null ? 0 : done) + numSteps);
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putExtra("com.google.android.gms.games.PLAYER_ID", player(client).getPlayerId());
    }

    private static String key(GoogleApiClient client, String id) {
        return player(client).getPlayerId() + "/" + id;
    }

    private static Player player(GoogleApiClient client) {
        Player player = Games.Players.getCurrentPlayer(client);
        if (player == null) {
            throw new IllegalStateException("GoogleApiClient must be connected.");
        }
        return player;
    }
}
