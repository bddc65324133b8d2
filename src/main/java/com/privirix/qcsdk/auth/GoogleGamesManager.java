/*
 * Holds the process-wide Play Games state in one instance that the static initializer creates.
 * signIn records the activity and the UI flag, asks Play Games whether the player is
 * authenticated, and hands the answer to AuthStateListener. When the manager is disabled it only
 * dismisses the activity's alert. The achievement and leaderboard calls go through clients that
 * start null, and each call does nothing while its client is null.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

public final class GoogleGamesManager {
    public static GoogleGamesManager instance;

    public Activity activity;
    public AchievementsClient achievementsClient = null;
    public LeaderboardsClient leaderboardsClient = null;

    public boolean bindMode = false;
    public boolean enabled = false;
    public boolean showUi = false;
    /**
     * Play Games session flag: true once Play Games reports the player authenticated, false after
     * logout.
     */
    public boolean signedIn = false;
    /**
     * Server client id for requestServerSideAccess; set up together with enabled.
     */
    public String serverClientId;

    public void signIn(final Activity targetActivity, boolean showAlert) {
        // When disabled, the only effect is clearing the activity's alert, posted through
        // runOnUIThread.
        if (!enabled) {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (targetActivity instanceof QCBaseActivity) {
                        ((QCBaseActivity) targetActivity).dismissAlert();
                    }
                }
            });
            return;
        }

        if (!enabled) {
            ActivityUtil.runOnUIThread(new BackTask(this, targetActivity));
            return;
        }

        // The listener receives this manager, so these fields are set before the asynchronous
        // check starts; bindMode false marks this as a plain sign-in.
        activity = targetActivity;
        bindMode = false;
        showUi = showAlert;

        final GamesSignInClient gamesClient = PlayGames.getGamesSignInClient(targetActivity);

        // isAuthenticated completes asynchronously; AuthStateListener gets the client, the
        // activity and the alert flag to act on the outcome.
        gamesClient.isAuthenticated().addOnCompleteListener(new AuthStateListener(this, gamesClient,
                targetActivity, false, showAlert));
    }

    /**
     * Signed in means both a Google sign-in and the Games.SCOPE_GAMES_LITE permission on the last signed-in
     * account.
     */
    public boolean isSignedIn() {
        // The Google login is checked first, so the scope check below runs only when a Google
        // account is signed in.
        boolean googleSigned = GoogleLoginManager.getInstance().isSignedIn();
        if (!googleSigned) {
            Log.d("GGame", "Google account not login");
            return false;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(
                ActivityUtil.getAppContext());
        // If the last account lacks the Games lite scope, this returns false even though the
        // Google login succeeded.
        return GoogleSignIn.hasPermissions(account, Games.SCOPE_GAMES_LITE);
    }

    public boolean isGoogleGameAvailable() {
        // enabled is checked first, so a disabled manager never queries sign-in state.
        return enabled && isSignedIn();
    }

    /**
     * The game-service calls below need the clients that a Play Games capable login sets up; without
     * them they do nothing.
     */
    public void showAchievements(Activity activity) {
        if (achievementsClient == null) {
            return;
        }
        achievementsClient.getAchievementsIntent().addOnSuccessListener(new AchievementsIntentListener(this, activity));
    }

    /**
     * An empty id shows all leaderboards.
     */
    public void showLeaderboard(Activity activity, String leaderboardId) {
        if (leaderboardsClient == null) {
            return;
        }
        if (TextUtils.isEmpty(leaderboardId)) {
            // TextUtils.isEmpty treats null like the empty string, so a null id also opens the
            // full leaderboard list.
            leaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new IntentLaunchListener(this, activity));
        } else {
            leaderboardsClient.getLeaderboardIntent(leaderboardId).addOnSuccessListener(new LeaderboardIntentListener(this, activity));
        }
    }

    public void submitScore(String leaderboardId, long score) {
        if (leaderboardsClient != null) {
            // No result is observed here; while the client is null the score is dropped.
            leaderboardsClient.submitScore(leaderboardId, score);
        }
    }

    public void reveal(String achievementId) {
        if (achievementsClient != null) {
            achievementsClient.reveal(achievementId);
        }
    }

    public void unlock(String achievementId) {
        if (achievementsClient != null) {
            achievementsClient.unlock(achievementId);
        }
    }

    public void increment(String achievementId, int steps) {
        if (achievementsClient != null) {
            // steps is passed unchanged to the achievements client.
            achievementsClient.increment(achievementId, steps);
        }
    }

    static {
        // Created when the class loads, so instance is non-null from first use.
        instance = new GoogleGamesManager();
    }
}
