/*
 * Launches the billing purchase screen for one SkuDetails through BillingManager's client.
 * SkuDetailsQueryListener hands it to ensureConnected as the action to run. A non-OK launch result
 * shows a localized message box unless AppConfig.hideMsgBox is set, posts state code 6 on the UI
 * thread, and logs the code, debug message and SKU JSON. A successful launch is only logged.
 * onCancel instead posts state code 5, also on the UI thread.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.Locale;

/**
 * @ClassName PurchaseFlowTask
 */
public class PurchaseFlowTask implements ActionCallback {
    public final BillingManager manager;
    public final SkuDetails skuDetails;
    public final Activity activity;

    public PurchaseFlowTask(BillingManager manager, SkuDetails skuDetails, Activity activity) {
        this.manager = manager;
        this.skuDetails = skuDetails;
        this.activity = activity;
    }


    @Override
    public void onCancel() {
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                CallbackDispatcher.notifyGoogleState(5, "launchBillingFlow error");
            }
        });
    }

    @Override
    public void run() {
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
        billingFlowParamsBuilder.setSkuDetails(this.skuDetails);
        // launchBillingFlow needs the Activity stored at construction to host the purchase screen.
        BillingResult billingResult = this.manager.billingClient.launchBillingFlow(this.activity, billingFlowParamsBuilder.build());
        String statusMsg;
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            statusMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_purchase_failed, "qc_sdk_android_giab_purchase_failed") + " billingResult: " + billingResult.getResponseCode();
            if (!AppConfig.hideMsgBox) {
                ActivityUtil.openMsgBox(statusMsg, this.activity);
            }
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    CallbackDispatcher.notifyGoogleState(6, "launchBillingFlow error");
                }
            });
            // statusMsg is replaced after the message box has used it. The user sees localized
            // text, while DebugLog gets the detailed English line.
            statusMsg = String.format(Locale.getDefault(), "purchaseImpl launchBillingFlow failed with code %d - %s - detail %s", billingResult.getResponseCode(), billingResult.getDebugMessage(), this.skuDetails.getOriginalJson());
        } else {
            statusMsg = "purchaseImpl query launchBillingFlow success billingResult respCode:" + billingResult.getResponseCode();
        }
        DebugLog.reportError(statusMsg);
    }
}
