/*
 * Stand-in for Play Games' leaderboards, which no reachable registry serves. Each signed-in
 * client keeps the best score submitted per leaderboard id; the leaderboards screen's intent
 * carries them as extras.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class Games {

    public static final class Leaderboards {

        private static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

        private static final Map<GoogleApiClient, Map<String, Long>> BOARDS = new WeakHashMap<GoogleApiClient, Map<String, Long>>();

        /**
         * Keeps only the higher score for any leaderboard and never checks that the client is
         * connected, whereas Play Games honours lower-is-better boards and throws
         * IllegalStateException when unconnected.
         */
        public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Map<String, Long> best = BOARDS.get(client);
            if (best == null) {
                best = new HashMap<String, Long>();
                BOARDS.put(client, best);
            }
            Long old = best.get(leaderboardId);
            if (old == null || score > old) {
                best.put(leaderboardId, score);
            }
        }

        public static synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            Intent intent = new Intent(ACTION_SHOW_LEADERBOARDS);
            Map<String, Long> best = BOARDS.get(client);
            if (best != null) {
                for (Map.Entry<String, Long> entry : best.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue().longValue());
                }
            }
            return intent;
        }
    }
}
