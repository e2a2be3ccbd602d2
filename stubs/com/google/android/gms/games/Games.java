package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

/*
 * Stand-in for Google Play Games services (Google's Maven is not reached here): a sign-in
 * stand-in with only what BaseGameActivity and GF2Activity call, in the real names. Nobody is signed in:
 * connecting fails as sign-in required, unless a test's own call to setPlayer gave a player.
 * Unlocked achievements are kept.
 */
public final class Games {
    public static final Api API = new Api();
    public static final PlayersApi Players = new PlayersApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    private static String _playerId = null;

    /** Stand-in only, for a test's own call: the player that the next connections sign in. */
    public static void setPlayer(String playerId) {
        _playerId = playerId;
    }

    /** Stand-in only: whether a connection signs a player in. */
    public static boolean hasPlayer() {
        return _playerId != null;
    }

    public static final class PlayersApi {
        public String getCurrentPlayerId(GoogleApiClient apiClient) {
            return apiClient.isConnected() ? _playerId : null;
        }
    }

    public static final class AchievementsApi {
        /** Stand-in only: the ids unlocked so far. */
        public final Set<String> unlocked = new HashSet<>();

        public void unlock(GoogleApiClient apiClient, String id) {
            unlocked.add(id);
        }

        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
