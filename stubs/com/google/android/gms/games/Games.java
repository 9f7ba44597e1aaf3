/*
 * Stand-in for the Google Play games entry point (com.google.android.gms.games.Games): the API and
 * scope for the client, and the players, achievements and leaderboards of the stand-in games
 * service.
 */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    /** The stand-in shows no popups, so the view is not kept. */
    public static void setViewForPopups(GoogleApiClient client, View view) {
    }

    public static void signOut(GoogleApiClient client) {
        client.standInSignOut();
    }
}
