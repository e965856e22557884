// Stand-in for Google Play services' Games: the achievement and leaderboard calls keep and log
// what they get, and the two screens are plain intents.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    private static final String TAG = "Games";
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    private Games() {
    }

    public static class AchievementsApi {
        public final Set<String> unlocked = new LinkedHashSet<>();
        public final Map<String, Integer> steps = new LinkedHashMap<>();

        /**
         * The client is ignored and nothing reaches a server, unlike Play Games.
         */
        public void unlock(GoogleApiClient client, String id) {
            Log.i(TAG, "unlock " + id);
            unlocked.add(id);
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            Log.i(TAG, "increment " + id + " by " + numSteps);
            // Steps add up without a cap, where Play Games stops at the achievement's total and
            // unlocks it.
            steps.merge(id, numSteps, Integer::sum);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }

    public static class LeaderboardsApi {
        /** The last score submitted to each leaderboard. */
        public final Map<String, Long> scores = new LinkedHashMap<>();

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "submitScore " + leaderboardId + " " + score);
            // A worse score overwrites a better one here, whereas Play Games keeps each player's
            // best.
            scores.put(leaderboardId, score);
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }
    }
}
