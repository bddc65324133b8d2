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
     * Posted to the UI thread because hiding the progress view has to happen there.
     */
    public void onUnbindSucceeded() {
        ActivityUtil.runOnUIThread(new HideUnbindViewTask(this));
    }
}
