package com.privirix.qcsdk.auth;

import android.app.Activity;

/**
 * Holds the arguments for AccountLogin.showMessageWithAction so the call can be posted and run
 * later with the values captured at construction.
 */
public class DelayedDialogTask implements Runnable {

    public final AccountLogin helper;
    public final Activity activity;
    public final String message;
    public final boolean isUIThread;
    public final Runnable callback;

    public DelayedDialogTask(AccountLogin loginUiHelper, Activity activity, String message, boolean isUIThread, Runnable callback) {
        this.helper = loginUiHelper;
        this.activity = activity;
        this.message = message;
        this.isUIThread = isUIThread;
        this.callback = callback;
    }

    @Override
    public void run() {
        helper.showMessageWithAction(activity, message, isUIThread, callback);
    }
}
