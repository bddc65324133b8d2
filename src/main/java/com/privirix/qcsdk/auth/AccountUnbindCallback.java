package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.util.ActivityUtil;

public class AccountUnbindCallback implements AccountLogin.PendingListener {
    public final Activity activity;
    public final Account.AccountType accountType;
    public final AccountManager owner;

    public AccountUnbindCallback(AccountManager uSession, Activity activity2, Account.AccountType accountType2) {
        this.owner = uSession;
        this.activity = activity2;
        this.accountType = accountType2;
    }

    /**
     * Posted to the UI thread because hiding the progress view has to happen there.
     */
    public void onUnbindSucceeded() {
        ActivityUtil.runOnUIThread(new HideUnbindViewTask(this));
    }
}
