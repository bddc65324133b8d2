/*
 * Reports the consume task's order as state 8 when the purchase query for it returned no result
 * object.
 */
package com.privirix.qcsdk.auth;

public class QueryFailedRunnable implements Runnable {
    public final QueryPurchasesListener queryPurchasesListener;

    public QueryFailedRunnable(QueryPurchasesListener queryPurchasesListener) {
        this.queryPurchasesListener = queryPurchasesListener;
    }

    @Override
    public void run() {
        CallbackDispatcher.notifyGoogleStateWithObject(queryPurchasesListener.consumeTask.orderObject,
                8, "Consume query queryPurchasesAsync failed billingResult null");
    }
}
