/*
 * Runs on the activity's UI thread and reconnects with the original listener's callback and the
 * retry count that DelayedRetryRunnable carries.
 */
package com.privirix.qcsdk.auth;

public class RetryConnectRunnable implements Runnable {
    public final DelayedRetryRunnable delayedRetryRunnable;

    public RetryConnectRunnable(DelayedRetryRunnable delayedRetryRunnable) {
        this.delayedRetryRunnable = delayedRetryRunnable;

    }

    @Override
    public void run() {
        delayedRetryRunnable.connectionListener.billingManager
                .connectWithRetry(delayedRetryRunnable.connectionListener.callback, delayedRetryRunnable.retryCount);
    }
}
