/*
 * Runs Amazon sign-in for the SDK, reached through getInstance. signIn stores the activity and two
 * flags on the manager, then asks AuthorizationManager for a token with the profile and
 * postal-code scopes. A token with a User goes straight to onProfileFetched, and a token without
 * one goes through User.fetch. A missing token or an error falls back to an interactive authorize
 * request on requestContext, or to a retry task while requestContext is null. onProfileFetched
 * turns the profile into an Account and logs in or binds through AccountManager, and signIn,
 * signOut and onResume do nothing until initialized is true.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

public class AmazonLoginManager {
    /**
     * Log tag shared with AmazonSignOutListener, so both classes log under one tag.
     */
    public static final String TAG = "com.privirix.qcsdk.obf.w";
    /**
     * Needed for the interactive authorize fallback; while it is null, signIn posts a retry task
     * instead and onResume has nothing to forward to.
     */
    public RequestContext requestContext;
    /**
     * Read by onProfileFetched: false sends the profile to socialLogin, true to bindSocial. signIn
     * sets it and signOut resets it to false.
     */
    public boolean fromActivity = false;
    public static AmazonLoginManager instance;
    public Activity activity;
    public boolean initialized = false;
    public boolean isSilent = false;
    /**
     * True from a fetched Amazon profile until sign-out; the bind screen signs out only then.
     */
    public boolean loggedIn = false;
    /**
     * Set by the bind screen before its sign-out request; AmazonSignOutListener clears it.
     */
    public boolean pendingSignOut = false;

    /**
     * One getToken request: the retry tasks read the activity and the two flags it was started
     * with.
     */
    public abstract class LoginRetryState implements Listener<AuthorizeResult, AuthError> {
        /**
         * Final copies for this request; the manager's own activity and flag fields are
         * overwritten by each later signIn call.
         */
        public final Activity activity;
        public final boolean fromActivity;
        public final boolean isSilent;

        public LoginRetryState(Activity activity, boolean fromActivity, boolean isSilent) {
            this.activity = activity;
            this.fromActivity = fromActivity;
            this.isSilent = isSilent;
        }
    }

    /**
     * The inner null check under the class lock keeps two threads that both passed the outer check
     * from creating two managers.
     */
    public static AmazonLoginManager getInstance() {
        if (instance == null) {
            synchronized (AmazonLoginManager.class) {
                if (instance == null) {
                    instance = new AmazonLoginManager();
                }
            }
        }
        return instance;
    }


    /**
     * onProfileFetched reads the activity and flags from the manager, not from the listener, so it
     * acts on the values of the latest signIn call.
     */
    public void signIn(final Activity activity, final boolean fromActivity, final boolean isSilent) {
        if (!initialized) {
            return;
        }
        this.activity = activity;
        this.fromActivity = fromActivity;
        this.isSilent = isSilent;
        try {
            Scope[] scopes = new Scope[]{ProfileScope.profile(), ProfileScope.postalCode()};
            AuthorizationManager.getToken(activity.getApplicationContext(), scopes, new LoginRetryState(activity, fromActivity, isSilent) {
                @Override
                public void onSuccess(AuthorizeResult result) {
                    Log.i(TAG, " signIn AuthorizeResult");
                    // Only a non-null result with an access token counts as signed in; any other
                    // result falls through to interactive authorization.
                    if (result != null && result.getAccessToken() != null) {
                        // Without a User in the result, the profile is fetched with the
                        // application context, and AmazonProfileListener receives the token and
                        // this request's activity.
                        if (result.getUser() == null) {
                            User.fetch(activity.getApplicationContext(), new AmazonProfileListener(AmazonLoginManager.this, result.getAccessToken(), activity));
                        } else {
                            onProfileFetched(AmazonLoginManager.this, result.getAccessToken(), result.getUser());
                        }
                    } else {
                        Log.i(TAG, " signIn AuthorizeResult authorize");
                        // Interactive authorization needs requestContext; without it, this
                        // listener with its captured activity and flags is handed to
                        // RetryLoginRunnable on the UI thread.
                        if (requestContext != null) {
                            AuthorizeRequest request = new AuthorizeRequest.Builder(requestContext)
                                    .addScopes(ProfileScope.profile(), ProfileScope.postalCode())
                                    .build();
                            AuthorizationManager.authorize(request);
                        } else {
                            Log.e(TAG, "AuthError: init first");
                            ActivityUtil.runOnUIThread(new RetryLoginRunnable(this));
                        }
                    }

                }

                // Same fallback as a missing token, except that the retry task posted without
                // requestContext is LoginRetryTask.
                @Override
                public void onError(AuthError ae) {
                    Log.e(TAG, "signIn AuthError: " + ae.toString());
                    if (requestContext != null) {
                        AuthorizeRequest request = new AuthorizeRequest.Builder(requestContext)
                                .addScopes(ProfileScope.profile(), ProfileScope.postalCode())
                                .build();
                        AuthorizationManager.authorize(request);
                    } else {
                        Log.e(TAG, "AuthError: init first");
                        ActivityUtil.runOnUIThread(new LoginRetryTask(this));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof QCBaseActivity) {
                        ((QCBaseActivity) activity).dismissAlert();
                    }
                    ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry"));
                    // onLoginFail goes to the default callback only for a silent sign-in with
                    // fromActivity false; other callers get just the toast.
                    if (!fromActivity && isSilent) {
                        CallbackRegistry.getDefaultCallback().onLoginFail();
                    }
                }
            });
        }
    }


    /**
     * Account fields carry other values here: avatarUrl holds the access token, accessToken
     * the user id, sessionId the user name and region the email.
     */
    public static void onProfileFetched(AmazonLoginManager loginManager, String accessToken, User user) {
        Account profile = new Account();
        profile.avatarUrl = accessToken;
        profile.accessToken = user.getUserId();
        profile.sessionId = user.getUserName();
        profile.region = user.getUserEmail();
        profile.previousType = profile.type = Account.AccountType.Amazon;
        // The postal code is not stored in the Account; it only appears in the debug text.
        String zipCode = user.getUserPostalCode();
        // String.format prints a null field as the word null, so a user named Sam with no email
        // gives the lines Welcome, Sam! and Your email is null.
        String welcomeText = String.format("Welcome, %s!\n", profile.sessionId)
                +
                String.format("Your email is %s\n", profile.region)
                +
                String.format("Your user_id is %s\n", profile.accessToken)
                +
                String.format("Your zipCode is %s\n", zipCode);
        Log.d(TAG, "Profile Response: " + welcomeText);
        // Set before the hand-off, so loggedIn is true even if the later login or bind fails;
        // AmazonSignOutListener.onSuccess clears it.
        loginManager.loggedIn = true;
        if (!loginManager.fromActivity) {
            AccountManager.INSTANCE.socialLogin(profile, loginManager.isSilent);
        } else {
            AccountManager.INSTANCE.bindSocial(loginManager.activity, profile);
        }
    }


    /**
     * Resetting fromActivity makes a later profile fetch log in rather than bind. The listener
     * gets silent false, so AccountManager.resetAccount(forceLogout) runs whether the sign-out
     * succeeds or fails.
     */
    public void signOut(final Context context, final boolean forceLogout) {
        if (!initialized) {
            return;
        }
        if (!initialized) return;
        fromActivity = false;
        AuthorizationManager.signOut(context, new AmazonSignOutListener(this, false, forceLogout));
    }

    /**
     * Forward the host activity's onResume here; nothing happens until initialized is true and
     * requestContext is set.
     */
    public void onResume() {
        if (!initialized) return;
        if (null != requestContext) {
            requestContext.onResume();
        }

    }


}
