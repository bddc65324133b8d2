/*
 * Handles the result of an Amazon sign-out started by AmazonLoginManager.signOut: either outcome
 * clears pendingSignOut, and unless silent, either one resets the account through AccountManager
 * with forceLogout.
 */
package com.privirix.qcsdk.auth;

import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

/**
 * This listener is called when the SDK signs out the current user.
 */
public class AmazonSignOutListener implements Listener<Void, AuthError> {
    public final AmazonLoginManager loginManager;
    /**
     * When true, neither outcome resets the account; signOut passes false.
     */
    public final boolean silent;
    /**
     * Passed through to resetAccount on both outcomes.
     */
    public final boolean forceLogout;

    public AmazonSignOutListener(AmazonLoginManager loginManager, boolean silent, boolean forceLogout) {
        this.loginManager = loginManager;
        this.silent = silent;
        this.forceLogout = forceLogout;
    }

    @Override
    public void onSuccess(Void response) {
        Log.i(AmazonLoginManager.TAG, " signOut onSuccess");
        loginManager.loggedIn = false;
        loginManager.pendingSignOut = false;
        if (!silent) {
            AccountManager.INSTANCE.resetAccount(forceLogout);
        }
    }


    @Override
    public void onError(AuthError authError) {
        // loggedIn is left unchanged here, unlike in onSuccess.
        Log.e(AmazonLoginManager.TAG, "Error clearing authorization state. authError：" + authError.toString());
        loginManager.pendingSignOut = false;
        if (!silent) {
            AccountManager.INSTANCE.resetAccount(forceLogout);
        }
    }
}
