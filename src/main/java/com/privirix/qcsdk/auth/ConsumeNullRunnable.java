/*
 * Reports the consume task's order as state 8 when the purchase query found no purchase for the
 * requested sku.
 */
package com.privirix.qcsdk.auth;

public class ConsumeNullRunnable implements Runnable {
    public final QueryPurchasesListener queryPurchasesListener;

    public ConsumeNullRunnable(QueryPurchasesListener queryPurchasesListener) {
        this.queryPurchasesListener = queryPurchasesListener;
    }

    @Override
    public void run() {
        CallbackDispatcher.notifyGoogleStateWithObject(queryPurchasesListener.consumeTask.orderObject,
                8, "consume null");
    }
}
