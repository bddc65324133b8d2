/*
 * Handles the SKU details response for a purchase of one SKU. On OK it caches the returned
 * SkuDetails in SkuCache, and for the entry matching the requested SKU it reports success to the
 * default callback. It then calls CallbackDispatcher.checkGooglePayment, passing a Runnable that
 * gives a PurchaseFlowTask to BillingManager.ensureConnected. Each error code maps to a localized
 * message box (unless AppConfig.hideMsgBox is set) and a googlePurchaseCallback code: 5 for
 * connection problems, 6 for unsupported or unavailable, and -1 otherwise. Every non-null response
 * is first logged through DebugLog.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @ClassName SkuDetailsQueryListener
 */
public class SkuDetailsQueryListener implements SkuDetailsResponseListener {
    public final BillingManager manager;
    public final Activity activity;
    /**
     * This list is only iterated as Strings, to log an empty OK response, so its elements must be
     * Strings.
     */
    public final List skus;
    /**
     * This is the SKU to buy. It is compared with equals against each returned entry, so it must
     * be non-null when the list has entries.
     */
    public final String sku;

    public SkuDetailsQueryListener(BillingManager manager, Activity activity, List skus, String sku) {
        this.manager = manager;
        this.activity = activity;
        this.skus = skus;
        this.sku = sku;
    }

    @Override
    public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
        // A null result reports state 6 without showing a message box.
        if (billingResult == null) {
            CallbackDispatcher.notifyGoogleState(6, "get SkuDetail err");
            DebugLog.reportError("purchase query onSkuDetailsResponse failed billingResult null");
            return;
        }
        DebugLog.reportError("purchase query onSkuDetailsResponse billingResult respCode:" + billingResult.getResponseCode());
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.SERVICE_TIMEOUT:
                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_disconnect_to_google_play, "qc_sdk_android_giab_disconnect_to_google_play"), this.activity);
                }
                CallbackDispatcher.googlePurchaseCallback(null, 5, "", "Query for purchase failed " + billingResult.getResponseCode() + billingResult.getDebugMessage());
                return;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_feature_not_support, "qc_sdk_android_giab_feature_not_support"), this.activity);
                }
                CallbackDispatcher.googlePurchaseCallback(null, 6, "", "Query for purchase failed " + billingResult.getResponseCode() + billingResult.getDebugMessage());
                return;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_disconnect_to_google_play, "qc_sdk_android_giab_disconnect_to_google_play"), this.activity);
                }
                CallbackDispatcher.googlePurchaseCallback(null, 5, "", "Query for purchase failed " + billingResult.getResponseCode() + billingResult.getDebugMessage());
                return;
            case BillingResponseCode.OK:
                // A null or empty list falls through to the failure branch below.
                if (skuDetailsList != null && skuDetailsList.size() != 0) {
                    boolean found = false;
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Entries are cached in order until the match. The break stops the loop
                        // there, so entries after the match are not cached.
                        SkuCache.instance.setSkuDetails(skuDetails.getSku(), skuDetails);
                        String msg = "Query SkuDetails success , sku- " + skuDetails.getSku() + " OriginalJson：" + skuDetails.getOriginalJson();
                        DebugLog.reportError(msg);
                        if (this.sku.equals(skuDetails.getSku())) {
                            List<SkuDetails> matchedDetails = new ArrayList<SkuDetails>(1);
                            matchedDetails.add(skuDetails);
                            CallbackRegistry.getDefaultCallback().onIabQuerySkuDetailsSuccess(matchedDetails);
                            // The Runnable is handed to checkGooglePayment, which decides whether
                            // the purchase flow starts.
                            CallbackDispatcher.checkGooglePayment(this.activity, skuDetails, new Runnable() {
                                @Override
                                public void run() {
                                    manager.ensureConnected(new PurchaseFlowTask(manager, skuDetails, activity), 3, false);
                                }
                            });
                            found = true;
                            break;
                        }
                    }

                    // A non-empty list without the requested SKU reports state 13, the same code
                    // as an empty list but with a different message.
                    if (!found) {
                        CallbackDispatcher.notifyGoogleState(13, "get SkuDetail err");
                    }
                    return;
                }
                String error = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_get_skudetail_failed, "qc_sdk_android_giab_get_skudetail_failed");
                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(error, this.activity);
                }
                StringBuilder log = new StringBuilder();
                // Builds a comma list with a trailing comma; for example, ["a","b"] becomes
                // "a,b,".
                Iterator<String> iterator = skus.iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    log.append(next).append(",");
                }
                final String message = "purchase no SKUDetails gotten , skus- " + log;
                DebugLog.reportError(message);
                Log.e("GIabDel", message);
                CallbackDispatcher.notifyGoogleState(13, "get SkuDetail empty");
                return;
            // Treated like a disconnect: the same message and code 5.
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_disconnect_to_google_play, "qc_sdk_android_giab_disconnect_to_google_play"), this.activity);
                }
                CallbackDispatcher.googlePurchaseCallback(null, 5, "", "Query for purchase failed " + billingResult.getResponseCode() + billingResult.getDebugMessage());
                return;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_function_not_support, "qc_sdk_android_giab_function_not_support"), this.activity);
                }
                CallbackDispatcher.googlePurchaseCallback(null, 6, "", "Query for purchase failed " + billingResult.getResponseCode() + billingResult.getDebugMessage());
                return;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_item_unavailable, "qc_sdk_android_giab_item_unavailable"), this.activity);
                }
                CallbackDispatcher.googlePurchaseCallback(null, 6, "", "Query for purchase failed " + billingResult.getResponseCode() + billingResult.getDebugMessage());
                return;
            // Covers any other code, such as ERROR or DEVELOPER_ERROR. The message box includes
            // the code and debug text, and the callback receives -1.
            default:
                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_get_skudetail_failed, "qc_sdk_android_giab_get_skudetail_failed") + "(" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage() + ")", this.activity);
                }
                CallbackDispatcher.googlePurchaseCallback(null, -1, "", "Query for purchase failed " + billingResult.getResponseCode() + billingResult.getDebugMessage());
        }
    }
}
