// Stand-in for Play Games' AchievementsClient: records what the code reports in `reported`
// ("unlock id", "increment id n", "reveal id"); the achievements screen is an Intent nothing serves.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AchievementsClient {
    public static final List<String> reported = Collections.synchronizedList(new ArrayList<String>());

    private final String packageName;

    AchievementsClient(String packageName) {
        this.packageName = packageName;
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage(packageName));
    }

    public void unlock(String id) {
        reported.add("unlock " + id);
    }

    public void increment(String id, int numSteps) {
        reported.add("increment " + id + " " + numSteps);
    }

    public void reveal(String id) {
        reported.add("reveal " + id);
    }
}
