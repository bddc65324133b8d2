package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.RegisterActivity;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Finishes a registration. A frozen account is bound to the session. Otherwise a RegisterActivity
 * returns the session id and avatar, and any other activity gets a success dialog.
 */
public class RegisterSuccessTask implements Runnable {
    public final AccountLogin.ResultCallback outer;

    public RegisterSuccessTask(AccountLogin.ResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        Account linkedAccount = this.outer.account;
        if (linkedAccount.frozen) {
            this.outer.accountManager.bindAccount(this.outer.activity, this.outer.mode, linkedAccount.sessionId, linkedAccount.avatarUrl);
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
