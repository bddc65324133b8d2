/*
 * Continues the Play Games login chain. Each completion does one of three things: it asks for
 * server-side access, starts a new sign-in with a fresh listener, or ends the login as failed. The
 * manager's signedIn, serverClientId and bindMode fields are shared across the chain.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Receives the Play Games authentication state. An authenticated player goes on to the server auth
 * code (GoogleGameLoginListener); otherwise one interactive sign-in is tried, and a second
 * unauthenticated result ends the login as failed.
 */
public class AuthStateListener implements OnCompleteListener<AuthenticationResult> {
    public final GoogleGamesManager manager;
    public final GamesSignInClient gamesClient;
    public final Activity activity;
    /**
     * True once this chain has already called signIn(), which stops a second interactive attempt.
     */
    public final boolean signInTried;
    public final boolean showUi;

    public AuthStateListener(GoogleGamesManager manager, GamesSignInClient gamesClient, Activity activity,
                             boolean signInTried, boolean showUi) {
        this.manager = manager;
        this.gamesClient = gamesClient;
        this.activity = activity;
        this.signInTried = signInTried;
        this.showUi = showUi;
    }

    @Override
    public void onComplete(@NonNull Task<AuthenticationResult> task) {
        // A failed task or a null result counts as unauthenticated rather than throwing.
        boolean authenticated = task.isSuccessful() && task.getResult() != null && task.getResult().isAuthenticated();
        if (authenticated) {
            // Marked signed in as soon as authentication succeeds, before the server auth code is
            // asked for.
            manager.signedIn = true;
            // The false flag asks for the auth code without forcing a refresh token.
            gamesClient.requestServerSideAccess(manager.serverClientId, false)
                    .addOnCompleteListener(new GoogleGameLoginListener(manager));
        } else if (!signInTried) {
            // The new listener carries signInTried true and the same showUi, so its
            // unauthenticated result reaches the failure branch.
            gamesClient.signIn().addOnCompleteListener(new AuthStateListener(manager, gamesClient, activity, true, showUi));
        } else {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof QCBaseActivity) {
                        ((QCBaseActivity) activity).dismissAlert();
                    }
                }
            });
            String message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
            ActivityUtil.showToast(message, true);
            // In bind mode, or without showUi, only the toast is shown and the default callback is
            // not told.
            if (!manager.bindMode && showUi) {
                CallbackRegistry.getDefaultCallback().onLoginFail();
            }
        }
    }
}
