package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.util.ActivityUtil;

public class AccountUnbindCallback implements AccountLogin.PendingListener {
    public final Activity activity;
    public final Account.AccountType accountType;
    public final AccountManager owner;

    public AccountUnbindCallback(AccountManager owner, Activity activity, Account.AccountType accountType) {
        this.owner = owner;
        this.activity = activity;
        this.accountType = accountType;
    }

    /**
     * Hides the progress view after a failed unbind; posted to the UI thread because that has to
     * happen there.
     */
    public void onUnbindFailed() {
        ActivityUtil.runOnUIThread(new HideUnbindViewTask(this));
    }
}
