/*
 * Acknowledges one Google Play purchase through BillingManager's billingClient when run, and turns
 * the result into a purchase-state code for CallbackDispatcher.googlePurchaseCallback, each time
 * with a one-element list holding that purchase. A null BillingResult reports Google state 6 on
 * the UI thread instead, and onCancel reports state 5 without acknowledging.
 */
package com.privirix.qcsdk.auth;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.ArrayList;

public class PurchaseAcknowledger implements ActionCallback {
    public final BillingManager billingManager;
    public final AcknowledgePurchaseParams acknowledgeParams;
    /**
     * Wrapped alone in every callback list, and its entries decide between in-app state 7 and
     * state 1.
     */
    public final Purchase purchase;
    public PurchaseAcknowledger(BillingManager billingManager,
                                AcknowledgePurchaseParams acknowledgeParams,
                                Purchase purchase) {
        this.billingManager = billingManager;
        this.acknowledgeParams = acknowledgeParams;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        // Only the null-result branch posts to the UI thread; the purchase callbacks run on the
        // thread that delivers this response.
        billingManager.billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                if (null == billingResult) {
                    ActivityUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            CallbackDispatcher.notifyGoogleState(6, "Acknowledge billingResult null ");
                        }
                    });
                    DebugLog.reportError("acknowledgeImpl query onAcknowledgePurchaseResponse failed billingResult null");
                    return;
                }

                DebugLog.reportError("acknowledgeImpl query onAcknowledgePurchaseResponse billingResult respCode:" + billingResult.getResponseCode());

                int respCode = billingResult.getResponseCode();
                ArrayList<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);

                // OK sends one callback per entry returned by g(), so a purchase with two entries
                // gives two callbacks, each with the same one-purchase list; with no entries
                // nothing is reported.
                if (respCode == BillingResponseCode.OK) {
                    ArrayList<String> products = purchase.g();
                    for(String product : products) {
                        int purchaseState = SkuCache.instance.isInApp(product) ? 7 : 1;
                        CallbackDispatcher.googlePurchaseCallback(purchases, purchaseState, "", "Acknowledge pass，存在未消耗订单 ");
                    }
                }else{
                    int purchaseState;
                    // Failure codes map to states: ITEM_NOT_OWNED 9; SERVICE_TIMEOUT,
                    // SERVICE_DISCONNECTED or SERVICE_UNAVAILABLE 5; USER_CANCELED 3;
                    // ITEM_UNAVAILABLE 6; any code not listed -1.
                    if (BillingResponseCode.ITEM_NOT_OWNED == respCode) {
                        purchaseState = 9;
                    } else if (BillingResponseCode.SERVICE_TIMEOUT == respCode || BillingResponseCode.SERVICE_DISCONNECTED == respCode || BillingResponseCode.SERVICE_UNAVAILABLE == respCode) {
                        purchaseState = 5;
                    } else if (BillingResponseCode.FEATURE_NOT_SUPPORTED == respCode || BillingResponseCode.BILLING_UNAVAILABLE == respCode || BillingResponseCode.DEVELOPER_ERROR == respCode) {
                        // the state follows the last product of the purchase
                        purchaseState = 7;
                        // Example with c() giving an in-app entry then another: the state goes 7
                        // then 1 and ends as 1; with no entries it stays 7.
                        for(String product : purchase.c()) {
                            if (SkuCache.instance.isInApp(product)) {
                                purchaseState = 7;
                            } else {
                                purchaseState = 1;
                            }
                        }
                    } else if (BillingResponseCode.USER_CANCELED == respCode) {
                        purchaseState = 3;
                    } else if (BillingResponseCode.ITEM_UNAVAILABLE == respCode) {
                        purchaseState = 6;
                    } else {
                        purchaseState = -1;
                    }
                    // A single callback for every non-OK code; the message appends respCode and
                    // the billing debug message.
                    CallbackDispatcher.googlePurchaseCallback(purchases, purchaseState, "", "Acknowledge failed " + respCode + " " + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Reports state 5 on the UI thread and sends no purchase callback.
     */
    @Override
    public void onCancel() {
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                CallbackDispatcher.notifyGoogleState(5, "Acknowledge api failed ");
            }
        });
    }

}
