package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.util.ActivityUtil;

public class AccountUnbindCallback implements PendingListener {
    public final Activity activity;
    public final AccountType accountType;
    public final UserSession owner;

    public AccountUnbindCallback(UserSession uSession, Activity activity2, AccountType accountType2) {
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
