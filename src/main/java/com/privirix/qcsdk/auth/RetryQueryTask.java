/*
 * Queries Google Play Billing for existing purchases of one product type, "inapp" or "subs", and
 * passes any returned list to BillingManager.processPurchases. With restore set, the task also
 * drives a restore. When skuType is "inapp" and BillingManager.INSTANCE.isSubsType() is true,
 * every outcome queues a new RetryQueryTask for "subs". Otherwise an outcome without a purchase
 * list ends the restore by posting a CallbackDispatcher.notifyGoogleState code on the UI thread.
 * run performs the query, onCancel only continues or ends a restore, and each query response is
 * also reported through DebugLog.reportError.
 */
package com.privirix.qcsdk.auth;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.List;

public class RetryQueryTask implements ActionCallback {
    public final BillingManager billingManager;
    /**
     * True for a restore: final states are posted through CallbackDispatcher, and in-app results
     * may chain on to subscriptions. False means results are only processed and reported.
     */
    public final boolean restore;
    public final String skuType;

    public RetryQueryTask(BillingManager billingManager, String skuType, boolean restore) {
        this.billingManager = billingManager;
        this.skuType = skuType;
        this.restore = restore;
    }

    @Override
    public void onCancel() {
        // A non-restore task does nothing when cancelled; a restore either goes on to
        // subscriptions or ends with state 5.
        if (this.restore) {
            // After in-app purchases, go on with subscriptions when they are wanted
            if (this.skuType.equals("inapp") && BillingManager.INSTANCE.isSubsType()) {
                // This chain step uses connectAndRunOnce, while the response paths below use
                // ensureConnected with 3.
                this.billingManager.connectAndRunOnce(new RetryQueryTask(this.billingManager, "subs", true), false);
            } else {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackDispatcher.notifyGoogleState(5, "queryPurchasesAsync failed");
                    }
                });
            }
        }
    }

    @Override
    public void run() {
        // Any type other than "subs" is queried at once. "subs" is queried only if
        // BillingManager.checkSubscriptionSupported passes; otherwise the unsupported branch at
        // the end runs.
        if (!this.skuType.equals("subs") || BillingManager.checkSubscriptionSupported(this.billingManager)) {
            this.billingManager.billingClient.queryPurchasesAsync(this.skuType, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    // A non-null list counts as success even when it is empty: it is processed and
                    // its size reported, and no state code is posted here, even for a restore.
                    if (purchases != null) {
                        RetryQueryTask.this.billingManager.processPurchases(purchases);
                        DebugLog.reportError("queryPurchases onQueryPurchasesResponse success , List<Purchase> size ：" + purchases.size());
                        // Example: a restore started with "inapp" while isSubsType() is true gets
                        // two purchases, processes them, reports size 2 and queues a "subs" task.
                        // If subscriptions then turn out to be unsupported, that task shows the
                        // error dialog and posts state 6.
                        if (RetryQueryTask.this.restore && RetryQueryTask.this.skuType.equals("inapp") && BillingManager.INSTANCE.isSubsType()) {
                            RetryQueryTask.this.billingManager.ensureConnected(new RetryQueryTask(RetryQueryTask.this.billingManager, "subs", true), 3, false);
                            return;
                        }
                        return;
                    }
                    if (billingResult != null) {
                        // OK with a null list: a restore that does not chain ends with state 9,
                        // and the report notes the null list.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            if (RetryQueryTask.this.restore) {
                                if (RetryQueryTask.this.skuType.equals("inapp") && BillingManager.INSTANCE.isSubsType()) {
                                    RetryQueryTask.this.billingManager.ensureConnected(new RetryQueryTask(RetryQueryTask.this.billingManager, "subs", true), 3, false);
                                } else {
                                    ActivityUtil.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CallbackDispatcher.notifyGoogleState(9, "queryPurchases onQueryPurchasesResponse list null");
                                        }
                                    });
                                }
                            }
                            DebugLog.reportError("queryPurchases onQueryPurchasesResponse success , List<Purchase> is null ，即暂不存在未消耗的订单");
                            return;
                        }
                        // Any non-OK code: a restore that does not chain ends with state 6, and
                        // the response code goes into the report.
                        if (RetryQueryTask.this.restore) {
                            if (RetryQueryTask.this.skuType.equals("inapp") && BillingManager.INSTANCE.isSubsType()) {
                                RetryQueryTask.this.billingManager.ensureConnected(new RetryQueryTask(RetryQueryTask.this.billingManager, "subs", true), 3, false);
                            } else {
                                ActivityUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CallbackDispatcher.notifyGoogleState(6, "queryPurchases onQueryPurchasesResponse failed");
                                    }
                                });
                            }
                        }
                        DebugLog.reportError("queryPurchases onQueryPurchasesResponse failed , billingResult.getResponseCode() -" + billingResult.getResponseCode());
                        return;
                    }
                    // Both the list and the billingResult are null: this is handled like a failed
                    // query, again with state 6 for a restore that does not chain.
                    if (RetryQueryTask.this.restore) {
                        if (RetryQueryTask.this.skuType.equals("inapp") && BillingManager.INSTANCE.isSubsType()) {
                            RetryQueryTask.this.billingManager.ensureConnected(new RetryQueryTask(RetryQueryTask.this.billingManager, "subs", true), 3, false);
                        } else {
                            ActivityUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    CallbackDispatcher.notifyGoogleState(6, "queryPurchases onQueryPurchasesResponse billingResult is null");
                                }
                            });
                        }
                    }
                    DebugLog.reportError("queryPurchases onQueryPurchasesResponse billingResult is null，即查询已购买商品失败");
                }
            });
        } else {
            // Subscriptions are unsupported here. The dialog is skipped when
            // AppConfig.hideMsgBox is set, and a restore ends with code 6 without trying
            // anything else.
            if (!AppConfig.hideMsgBox) {
                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_google_purchase_err, "qc_sdk_android_google_purchase_err"));
            }
            if (this.restore) {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackDispatcher.notifyGoogleState(6, "not Supported Subscription");
                    }
                });
            }
        }
    }
}
