// Stand-in for Play Games' LeaderboardsClient: records submitted scores in `scores` ("id score");
// the leaderboard screens are Intents nothing serves.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaderboardsClient {
    public static final List<String> scores = Collections.synchronizedList(new ArrayList<String>());

    private final String packageName;

    LeaderboardsClient(String packageName) {
        this.packageName = packageName;
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .setPackage(packageName).putExtra("leaderboardId", leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage(packageName));
    }

    /**
     * Records the score locally, unlike the real call, which sends it to Play Games; the id is
     * never checked.
     */
    public void submitScore(String leaderboardId, long score) {
        scores.add(leaderboardId + " " + score);
    }
}
