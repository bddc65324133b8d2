package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.RegisterActivity;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Finishes a registration. A frozen account logs in with the token. Otherwise a RegisterActivity
 * returns the session id and avatar, and any other activity gets a success dialog.
 */
public class RegisterSuccessTask implements Runnable {
    public final UserSession.ResultCallback outer;

    public RegisterSuccessTask(UserSession.ResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        AccountInfo linkedAccount = this.outer.account;
        if (linkedAccount.frozen) {
            this.outer.accountLogin.loginWithToken(this.outer.activity, this.outer.token, linkedAccount.sessionId, linkedAccount.avatarUrl);
        } else {
            Activity activity = this.outer.activity;
            if (activity instanceof RegisterActivity) {
                ((RegisterActivity) activity).finishWithResult(linkedAccount.sessionId, linkedAccount.avatarUrl);
            } else {
                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_register_success,
                        "qc_sdk_msg_register_success"), 2, this.outer.activity);
            }
        }
    }
}
