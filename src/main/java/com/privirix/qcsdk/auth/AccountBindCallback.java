/*
 * Receives the outcome of a login made to bind an account and moves it onto the UI thread. Failure
 * posts a HideBindViewTask and success posts a BindSuccessHandler, and each is given this callback
 * for its captured owner, activity and account.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.util.ActivityUtil;

public class AccountBindCallback implements AccountLogin.LoginListener {
    public final Account account;
    public final Activity activity;
    public final AccountManager owner;

    public AccountBindCallback(AccountManager owner, Activity activity, Account account) {
        this.owner = owner;
        this.activity = activity;
        this.account = account;
    }

    public void onFailure() {
        ActivityUtil.runOnUIThread(new HideBindViewTask(this));
    }

    public void onSuccess(Account loginAccount) {
        ActivityUtil.runOnUIThread(new BindSuccessHandler(this));
    }
}
