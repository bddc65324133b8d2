/*
 * Holds one consume request for an order whose purchase was not cached. When run, it queries
 * purchases of the type picked by isInApp, and QueryPurchasesListener consumes or reports the
 * match. A cancelled connection reports the order as state 8 on the UI thread.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONObject;

public class ConsumeTask implements ActionCallback {

    public final BillingManager billingManager;
    public final boolean isInApp;
    public final JSONObject orderObject;
    public final String sku;
    public final String token;
    public final String tag;

    public ConsumeTask(BillingManager billingManager, boolean isInApp, JSONObject orderObject, String sku, String token, String tag) {
        this.isInApp = isInApp;
        this.orderObject = orderObject;
        this.sku = sku;
        this.token = token;
        this.tag = tag;
        this.billingManager = billingManager;
    }

    @Override
    public void run() {
        // Runs only once the connection is up, so billingClient is non-null here.
        billingManager.billingClient.queryPurchasesAsync(isInApp ? "inapp" : "subs", new QueryPurchasesListener(this));
    }

    @Override
    public void onCancel() {
        ActivityUtil.runOnUIThread(new ConsumeErrorRunnable(this));
    }
}
