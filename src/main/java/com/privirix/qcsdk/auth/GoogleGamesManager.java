package com.privirix.qcsdk.auth;

import android.app.Activity;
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

/**
 * Single shared instance, created in the static block, for Play Games sign-in, achievements and
 * leaderboards.
 */
public final class GoogleGamesManager {
    public static GoogleGamesManager instance;

    public Activity activity;
    public AchievementsClient achievementsClient = null;
    public LeaderboardsClient leaderboardsClient = null;

    public boolean signingIn = false;
    public boolean enabled = false;
    public boolean showUi = false;

    public void signIn(final Activity targetActivity, boolean showAlert) {
        // When disabled, sign-in only dismisses the calling activity's alert and returns.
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

        // State is recorded before the asynchronous check, because AuthStateListener reads it when
        // the check completes.
        activity = targetActivity;
        signingIn = false;
        showUi = showAlert;

        final GamesSignInClient gamesClient = PlayGames.getGamesSignInClient(targetActivity);

        // The result of isAuthenticated() arrives asynchronously in AuthStateListener.
        gamesClient.isAuthenticated().addOnCompleteListener(new AuthStateListener(this, gamesClient,
                targetActivity, false, showAlert));
    }

    /**
     * Signed in means both a Google sign-in and the Games.zzc permission on the last signed-in
     * account.
     */
    public boolean isSignedIn() {
        boolean googleSigned = GoogleLoginManager.getInstance().isSignedIn();
        if (!googleSigned) {
            Log.d("GGame", "Google account not login");
            return false;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(
                ActivityUtil.getAppContext());
        return GoogleSignIn.hasPermissions(account, Games.zzc);
    }

    static {
        instance = new GoogleGamesManager();
    }
}
