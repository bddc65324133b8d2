/*
 * Runnable that ends an Amazon login attempt with a retry prompt. It dismisses the alert when the
 * stored activity is a QCBaseActivity and shows the localized retry toast. It reports onLoginFail
 * to the default callback only for a silent login not started from an activity. All its inputs
 * come from the shared LoginRetryState.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

public class LoginRetryTask implements Runnable {
    public final AmazonLoginManager.LoginRetryState state;

    public LoginRetryTask(AmazonLoginManager.LoginRetryState loginRetryState) {
        this.state = loginRetryState;
    }

    @Override
    public void run() {
        Activity activity = this.state.activity;
        if (activity instanceof QCBaseActivity) {
            ((QCBaseActivity) activity).dismissAlert();
        }
        ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry"));
        if (!this.state.fromActivity && this.state.isSilent) {
            CallbackRegistry.getDefaultCallback().onLoginFail();
        }
    }
}
