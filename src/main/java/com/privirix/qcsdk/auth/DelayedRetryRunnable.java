/*
 * Carries a delayed reconnect: after the 5 s Handler delay, it moves the work onto the activity's
 * UI thread through RetryConnectRunnable, keeping the already lowered count.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

public class DelayedRetryRunnable implements Runnable {
    public final ConnectionListener connectionListener;
    public final Activity activity;
    public final int retryCount;

    public DelayedRetryRunnable(ConnectionListener connectionListener, Activity activity, int retryCount) {
        this.connectionListener = connectionListener;
        this.activity = activity;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new RetryConnectRunnable(this));
    }
}
