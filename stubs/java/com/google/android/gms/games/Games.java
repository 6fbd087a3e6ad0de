// Stand-in for Google Play Games (see com.google.android.gms.auth.api.Auth): achievements,
// leaderboards and events are kept in memory; each games screen is an intent to start.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    public static final Api<Void> API = new Api<>("Games.API");

    public static final AchievementsClient Achievements = new AchievementsClient();
    public static final LeaderboardsClient Leaderboards = new LeaderboardsClient();
    public static final EventsClient Events = new EventsClient();
    public static final QuestsClient Quests = new QuestsClient();

    private Games() {
    }

    /** Amounts kept by id, starting at 0. */
    private static class Counts {
        private final Map<String, Integer> counts = new HashMap<>();

        synchronized void add(String id, int amount) {
            counts.put(id, get(id) + amount);
        }

        synchronized int get(String id) {
            Integer value = counts.get(id);
            return value != null ? value : 0;
        }
    }

    public static class AchievementsClient {
        private final Counts steps = new Counts();

        /**
         * Ignores the client and only adds to a local count, without capping at the achievement's
         * step total or unlocking it as the real service does.
         */
        public void increment(GoogleApiClient client, String id, int numSteps) {
            steps.add(id, numSteps);
        }

        public int getSteps(String id) {
            return steps.get(id);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static class LeaderboardsClient {
        private final Map<String, Long> scores = new HashMap<>();

        /** Keeps the best score. */
        public synchronized void submitScore(GoogleApiClient client, String id, long score) {
            Long best = scores.get(id);
            // A higher score always counts as better here, while the real service follows each
            // leaderboard's configured score order.
            if (best == null || score > best)
                scores.put(id, score);
        }

        public synchronized Long getScore(String id) {
            return scores.get(id);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }
    }

    public static class EventsClient {
        private final Counts counts = new Counts();

        public void increment(GoogleApiClient client, String id, int amount) {
            counts.add(id, amount);
        }

        public int getCount(String id) {
            return counts.get(id);
        }
    }

    public static class QuestsClient {
        public static final int SELECT_ALL_QUESTS = -1;

        public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
            return new Intent("com.google.android.gms.games.VIEW_QUESTS");
        }
    }
}
