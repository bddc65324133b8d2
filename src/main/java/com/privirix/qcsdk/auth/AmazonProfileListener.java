/*
 * Handles the result of an Amazon user-profile request made with one access token. On success it
 * casts the response to a User and passes it, with the token, to
 * AmazonLoginManager.onProfileFetched. On failure it logs the AuthError, posts an
 * AmazonProfileRetryTask to the UI thread and may report a failed login.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.User;
import com.privirix.qcsdk.util.ActivityUtil;

public class AmazonProfileListener implements Listener {
    public final Activity activity;
    public final String accessToken;
    public final AmazonLoginManager manager;

    public AmazonProfileListener(AmazonLoginManager manager, String accessToken, Activity activity) {
        this.manager = manager;
        this.accessToken = accessToken;
        this.activity = activity;
    }

    public void onSuccess(Object response) {
        User user = (User) response;
        Log.i(AmazonLoginManager.TAG, " fetchUserProfile User");
        AmazonLoginManager.onProfileFetched(this.manager, this.accessToken, user);
    }

    public void onError(Object response) {
        AuthError ae = (AuthError) response;
        Log.e(AmazonLoginManager.TAG, "Error retrieving profile information. Please log in again. authError：" + ae.toString());
        ActivityUtil.runOnUIThread(new AmazonProfileRetryTask(this));
        // Only a silent login that was not started from an activity tells the default callback of
        // the failure.
        if (!this.manager.fromActivity && this.manager.isSilent) {
            CallbackRegistry.getDefaultCallback().onLoginFail();
        }
    }
}
