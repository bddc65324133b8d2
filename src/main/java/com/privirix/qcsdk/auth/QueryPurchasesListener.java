/*
 * Receives the purchase query that ConsumeTask sends for an order whose purchase was not cached.
 * On OK or ITEM_ALREADY_OWNED it refreshes SkuCache and looks for a purchase whose g() holds the
 * task's sku; an in-app match is consumed, and a subscription match is reported as state 0.
 * Timeout, unavailable and disconnected codes start queryAndConsume again, which reads the cache
 * and, with no purchase there, sends a new ConsumeTask. Every other outcome reports the order as
 * state 8 on the UI thread, through one of three runnables chosen by what went wrong.
 */
package com.privirix.qcsdk.auth;

import android.util.Log;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryPurchasesListener implements PurchasesResponseListener {

    public final ConsumeTask consumeTask;

    public QueryPurchasesListener(ConsumeTask consumeTask) {
        this.consumeTask = consumeTask;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        String errMessage;
        if (billingResult == null) {
            // A missing result is reported on the UI thread and ends the call, so the log line at
            // the end is not reached.
            ActivityUtil.runOnUIThread(new QueryFailedRunnable(this));

            errMessage = "Consume query queryPurchasesAsync failed billingResult null";
            DebugLog.reportError(errMessage);
            return;
        }

        errMessage = "Consume query queryPurchasesAsync billingResult respCode:" + billingResult.b();
        DebugLog.reportError(errMessage);
        final int responseCode = billingResult.b();
        // The failure text is built in advance and used by the default branch and by the log line
        // at the end.
        errMessage = "Consume query failed " + responseCode + " " + billingResult.a();
        switch (responseCode) {
            case BillingResponseCode.OK:
            case BillingResponseCode.ITEM_ALREADY_OWNED: {
                // The cache is updated only for these two codes, so a repeated lookup after a
                // timeout sees the last good list.
                SkuCache.instance.updatePurchases(purchases);
                Purchase purchase = null;
                if (purchases != null)
                    for (Purchase candidate : purchases) {
                        // Each match overwrites the last, so when several purchases hold the sku,
                        // the last one in the list is used.
                        if (candidate.g().contains(consumeTask.sku)) {
                            purchase = candidate;
                        }
                    }

                if (purchase != null) {
                    if (consumeTask.isInApp) {
                        consumeTask.billingManager.consumePurchase(consumeTask.orderObject, purchase, consumeTask.token);
                    } else {
                        Log.i("GIabDel", "subs order not need google consume");
                        try {
                            JSONObject object = new JSONObject();
                            object.put("order_id", purchase.a());
                            ArrayList<String> skus = purchase.g();
                            for (String sku : skus) {
                                object.put("sku", sku);
                            }
                            object.put("state", 0);
                            object.put("channel", "google");
                            object.put("purchase_is_auto_renewing", purchase.i());
                            CallbackRegistry.getDefaultCallback().iabPurchaseCallback(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A found purchase returns here, so the "Consume query failed" text is not
                    // logged on this path.
                    return;
                }

                ActivityUtil.runOnUIThread(new ConsumeNullRunnable(this));
                break;
            }
            // The default label sits before later cases, but Java matches by value, so the
            // timeout, unavailable and disconnected codes still reach their own branches.
            default: {
                ActivityUtil.runOnUIThread(new ConsumeMessageRunnable(this, errMessage));
                break;
            }
            case BillingResponseCode.SERVICE_TIMEOUT:
            case BillingResponseCode.SERVICE_UNAVAILABLE: {
                // Each of these results starts another full round, which reads the cache before
                // querying again.
                consumeTask.billingManager.queryAndConsume(consumeTask.orderObject, consumeTask.sku, consumeTask.token, consumeTask.tag);
                break;
            }
            case BillingResponseCode.SERVICE_DISCONNECTED: {
                consumeTask.billingManager.queryAndConsume(consumeTask.orderObject, consumeTask.sku, consumeTask.token, consumeTask.tag);
                break;
            }
        }

        // Logged after the not-found path and after every branch below it.
        DebugLog.reportError(errMessage);
    }
}
