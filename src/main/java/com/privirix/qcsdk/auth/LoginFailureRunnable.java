/*
 * Shows the login timeout result, posted through runOnUIThread by LoginResponseHandler.onError.
 * With inlineMessage it calls showMessage with runOnUI false, as it already runs from that posted
 * runnable. The text is login failed for a Normal previousType and guest error otherwise. Without
 * inlineMessage it shows the timeout box and calls onLoginFail if notifyFailure is set.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

public class LoginFailureRunnable implements Runnable {
    public final LoginResponseHandler handler;

    public LoginFailureRunnable(LoginResponseHandler handler) {
        this.handler = handler;
    }


    @Override
    public void run() {
        if (this.handler.inlineMessage) {
            String message = this.handler.account.previousType == Account.AccountType.Normal ? ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "") : ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
            this.handler.accountLogin.showMessage(this.handler.activity, message, false);
            return;
        }
        ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out"), this.handler.activity);
        if (this.handler.notifyFailure) {
            CallbackRegistry.getDefaultCallback().onLoginFail();
        }
    }
}
