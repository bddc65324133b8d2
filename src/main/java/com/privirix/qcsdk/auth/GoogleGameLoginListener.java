/*
 * Handles the result of a Play Games server-auth-code request made for a GoogleGamesManager. On
 * success the token is handed to a current-player lookup, and its GoogleGamePlayerListener carries
 * the login on. On failure, fail() dismisses any alert, shows a localized toast and may report a
 * login failure through the default callback.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

public class GoogleGameLoginListener implements OnCompleteListener<String> {

    public final GoogleGamesManager delegate;

    public GoogleGameLoginListener(GoogleGamesManager manager) {
        delegate = manager;
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        if (task.isSuccessful()) {
            String serverAuthToken = task.getResult();
            // The token itself is not written to the log.
            Log.d("GoogleGameDelegate", "serverAuthToken2 received");
            Activity activity = delegate.activity;
            // The activity is read from the delegate once and used both to build the players
            // client and in the player listener, so both steps work with the same activity.
            PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(new GoogleGamePlayerListener(this.delegate, serverAuthToken, activity));
        } else {
            fail();
        }
    }

    /** The failure of the sign-in: the alert goes, a toast shows, and the login fails. */
    public void fail() {
        // The dismissal is posted through runOnUIThread, so the toast and the failure callback
        // below may run before the alert is gone.
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (delegate.activity instanceof QCBaseActivity) {
                    ((QCBaseActivity) delegate.activity).dismissAlert();
                }
            }
        });
        String message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
        ActivityUtil.showToast(message, true);
        // onLoginFail is reported only when bindMode is false and showUi is true.
        if (!delegate.bindMode && delegate.showUi) {
            CallbackRegistry.getDefaultCallback().onLoginFail();
        }
    }
}
