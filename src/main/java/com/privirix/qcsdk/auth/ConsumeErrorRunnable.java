/*
 * Reports the ConsumeTask's order as state 8 with a fixed error message; ConsumeTask posts it on a
 * cancelled connection.
 */
package com.privirix.qcsdk.auth;

public class ConsumeErrorRunnable implements Runnable {
    public final ConsumeTask consumeTask;

    public ConsumeErrorRunnable(ConsumeTask consumeTask) {
        this.consumeTask = consumeTask;
    }

    @Override
    public void run() {
        CallbackDispatcher.notifyGoogleStateWithObject(consumeTask.orderObject,
                8, "google consume error");
    }
}
