/*
 * Handles the outcome of an Amazon authorization request for the SDK's Amazon login. A result
 * carrying an access token goes to AmazonLoginManager.onProfileFetched when it already includes
 * the user. Otherwise it triggers User.fetch, whose result goes to AmazonProfileListener with the
 * same token. Cancellation, errors and a result without a token each post UI work that dismisses
 * the activity's alert, reapplies a changed app language and shows a localized toast. Afterwards
 * the default callback hears onLoginCancel or onLoginFail, but only when the manager's
 * fromActivity is false and isSilent is true.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.User;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

public class AmazonAuthListener extends AuthorizeListener {
    /**
     * Used for its alert, which is dismissed only when it is a QCBaseActivity, and for the
     * application context of a profile fetch.
     */
    public final Activity activity;
    /**
     * Read for fromActivity and isSilent after each failure, and handed on to the profile step on
     * success.
     */
    public final AmazonLoginManager loginManager;

    public AmazonAuthListener(AmazonLoginManager amazonLoginManager, Activity activity) {
        this.loginManager = amazonLoginManager;
        this.activity = activity;
    }

    @Override
    public void onCancel(AuthCancellation authCancellation) {
        Log.e(AmazonLoginManager.TAG, "User cancelled authorization");
        // Runs on the main thread through runOnUIThread. The login callback below is called
        // directly, so it may fire before the toast is shown.
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = AmazonAuthListener.this.activity;
                if (activity instanceof QCBaseActivity) {
                    ((QCBaseActivity) activity).dismissAlert();
                }
                // A non-empty qc_language_change preference means the app language was changed, so
                // that language is applied again from AppLanguageUtils before the toast string is
                // resolved.
                if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", ""))) {
                    AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
                }
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_amazon_cancel, "qc_sdk_android_login_amazon_cancel"));
            }
        });
        if (!this.loginManager.fromActivity && this.loginManager.isSilent) {
            CallbackRegistry.getDefaultCallback().onLoginCancel();
        }
    }

    @Override
    public void onError(AuthError authError) {
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = AmazonAuthListener.this.activity;
                if (activity instanceof QCBaseActivity) {
                    ((QCBaseActivity) activity).dismissAlert();
                }
                if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", ""))) {
                    AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
                }
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_unknown_err_msg, "qc_sdk_android_msg_amazon_login_unknown_err_msg"));
            }
        });
        // The error is both logged and reported through DebugLog, unlike a cancellation, which is
        // only logged.
        Log.e(AmazonLoginManager.TAG, "AuthError during authorization: " + authError.toString());
        DebugLog.reportError("Amazon login error: " + authError.toString());
        if (!this.loginManager.fromActivity && this.loginManager.isSilent) {
            CallbackRegistry.getDefaultCallback().onLoginFail();
        }
    }

    @Override
    public void onSuccess(AuthorizeResult authorizeResult) {
        Log.i(AmazonLoginManager.TAG, " requestContext init onSuccess authorizeResult");
        // A null result, or a result with a null access token, falls through to the failure
        // handling at the end, which uses its own report message.
        if (authorizeResult != null && authorizeResult.getAccessToken() != null) {
            User user = authorizeResult.getUser();
            // Without a user in the result, the profile is fetched asynchronously and this method
            // returns at once; with one, the manager receives it now.
            if (user == null) {
                User.fetch(this.activity.getApplicationContext(), new AmazonProfileListener(this.loginManager, authorizeResult.getAccessToken(), this.activity));
                return;
            } else {
                AmazonLoginManager.onProfileFetched(this.loginManager, authorizeResult.getAccessToken(), user);
                return;
            }
        }
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = AmazonAuthListener.this.activity;
                if (activity instanceof QCBaseActivity) {
                    ((QCBaseActivity) activity).dismissAlert();
                }
                if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", ""))) {
                    AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
                }
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_unknown_err_msg, "qc_sdk_android_msg_amazon_login_unknown_err_msg"));
            }
        });
        DebugLog.reportError("Amazon login with null accessToken");
        if (!this.loginManager.fromActivity && this.loginManager.isSilent) {
            CallbackRegistry.getDefaultCallback().onLoginFail();
        }
    }
}
