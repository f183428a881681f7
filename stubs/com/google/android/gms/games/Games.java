// Stand-in for Google Play Games services, written for this project, with only the members the
// app calls. Submitted scores and unlocked achievements are kept in memory; the static accessors
// submittedScores, unlocked and reset are for tests and are not part of the real SDK.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Games {

    public static final Api API = new Api();

    private Games() {
    }

    /**
     * Clears every submitted score and unlocked achievement.
     */
    public static void reset() {
        Leaderboards.scores.clear();
        Achievements.unlockedIds.clear();
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.hasConnectedApi(API)) {
            throw new IllegalStateException("GoogleApiClient is not connected to Games.API");
        }
    }

    public static final class Leaderboards {

        private static final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();

        private Leaderboards() {
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);

            List<Long> leaderboardScores = scores.get(leaderboardId);
            if (leaderboardScores == null) {
                leaderboardScores = new ArrayList<Long>();
                scores.put(leaderboardId, leaderboardScores);
            }
            leaderboardScores.add(score);
        }

        /**
         * The scores submitted to the leaderboard, oldest first; empty if none.
         */
        public static List<Long> submittedScores(String leaderboardId) {
            List<Long> leaderboardScores = scores.get(leaderboardId);
            if (leaderboardScores == null) {
                return Collections.emptyList();
            }
            return Collections.unmodifiableList(new ArrayList<Long>(leaderboardScores));
        }
    }

    public static final class Achievements {

        private static final Set<String> unlockedIds = new LinkedHashSet<String>();

        private Achievements() {
        }

        public static void unlock(GoogleApiClient client, String achievementId) {
            checkConnected(client);
            unlockedIds.add(achievementId);
        }

        /**
         * The ids of all unlocked achievements, in the order they were first unlocked.
         */
        public static Set<String> unlocked() {
            return Collections.unmodifiableSet(new LinkedHashSet<String>(unlockedIds));
        }
    }
}
