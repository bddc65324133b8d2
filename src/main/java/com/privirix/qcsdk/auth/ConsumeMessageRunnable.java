/*
 * Reports the consume task's order as state 8 with the message QueryPurchasesListener built, which
 * holds the query's code and debug text.
 */
package com.privirix.qcsdk.auth;

public class ConsumeMessageRunnable implements Runnable {
    public final QueryPurchasesListener queryPurchasesListener;
    public final String errMessage;

    public ConsumeMessageRunnable(QueryPurchasesListener queryPurchasesListener, String errMessage) {
        this.queryPurchasesListener = queryPurchasesListener;
        this.errMessage = errMessage;
    }

    @Override
    public void run() {
        CallbackDispatcher.notifyGoogleStateWithObject(queryPurchasesListener.consumeTask.orderObject,
                8, errMessage);
    }
}
