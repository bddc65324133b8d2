/*
 * When run, has the billing manager ensure its connection with a new PurchaseFlowTask for the
 * given SKU details and activity, passing 3 and false as they stand.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;

public class PurchaseRunnable implements Runnable {
    public final BillingManager billing;
    public final Activity activity;
    public final SkuDetails details;

    public PurchaseRunnable(BillingManager billingManager, Activity activity, SkuDetails details) {
        billing = billingManager;
        this.activity = activity;
        this.details = details;
    }

    @Override
    public void run() {
        billing.ensureConnected(new PurchaseFlowTask(billing, details, activity), 3, false);
    }
}
