/*
 * Builds one Play Games API client for an activity and sends score submissions and achievement
 * unlocks through it. connect starts the connection, and isConnected lets a caller check it before
 * submitting. checkAchievement reads its thresholds from resources on every call.
 */
package com.dalrirel.higherlowergame.shared;

import android.app.Activity;
import android.content.res.Resources;

import com.dalrirel.higherlowergame.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Play Games sign-in, leaderboards and achievements.
 */
public class GoogleApiWrapper {

    private final Activity activity;
    private final GoogleApiClient client;

    public GoogleApiWrapper(Activity activity) {
        this.activity = activity;
        client = new GoogleApiClient.Builder(activity)
                .addApi(Games.API)
                .build();
    }

    public void connect() {
        client.connect();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void submitScore(String leaderboardId, int score) {
        Games.Leaderboards.submitScore(client, leaderboardId, score);
    }

    /**
     * Unlocks every achievement whose score threshold is reached. achievement_ids and
     * achievement_scores are matched by index.
     */
    public void checkAchievement(int score) {
        Resources resources = activity.getResources();
        String[] achievementIds = resources.getStringArray(R.array.achievement_ids);
        int[] achievementScores = resources.getIntArray(R.array.achievement_scores);

        // The loop stops at the shorter array, so an id or a score without a partner at the same
        // index is ignored.
        for (int i = 0; i < achievementIds.length && i < achievementScores.length; i++) {
            // The threshold is inclusive. For example, with scores {10, 50}, a score of 30 unlocks
            // only the first id, and 50 unlocks both.
            if (score >= achievementScores[i]) {
                Games.Achievements.unlock(client, achievementIds[i]);
            }
        }
    }
}
