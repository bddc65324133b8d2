/*
 * Completes an account bind. It stores the bound account as the owner's loginInfo under the
 * owner's lock and shows a success message box. It then passes the JSON form of loginInfo to the
 * registry's listeners and to the default callback.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

public class BindAccountTask implements Runnable {
    public final Account account;
    public final AccountManager owner;

    public BindAccountTask(AccountManager owner, Account account) {
        this.owner = owner;
        this.account = account;
    }

    public void run() {
        synchronized (this.owner) {
            this.owner.loginInfo = this.account;
        }
        ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_bind_email_success, "qc_sdk_msg_bind_email_success"), 2, true);
        CallbackRegistry.notifyBindAccountSuccess(this.owner.toJson(this.owner.loginInfo));
        CallbackRegistry.getDefaultCallback().onBindAccountSuccess(this.owner.toJson(this.owner.loginInfo));
    }
}
