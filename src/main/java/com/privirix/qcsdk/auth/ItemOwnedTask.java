/*
 * Asks Google Play Billing for purchases the user already owns, for one product type per task. An
 * inapp task whose query finishes, fails or is cancelled hands a new subs task to
 * owner.ensureConnected when retryEnabled is true and BillingManager.INSTANCE.isSubsType() is
 * true, so the chain checks inapp first and then subs. Found purchases go to
 * owner.processPurchases. Failures end in a state notice on the UI thread, sometimes with a
 * message box, but only when retryEnabled is true.
 */
package com.privirix.qcsdk.auth;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.List;

// 查询已拥有的商品；inapp查询完成后，如有订阅类型则继续查询subs
public class ItemOwnedTask implements ActionCallback {
    public final BillingManager owner;
    public final String productType;
    /**
     * When false, the task never chains to subs and never sends a state notice or shows a box; it
     * only processes purchases it finds.
     */
    public final boolean retryEnabled;
    /**
     * Used only in failure notices and copied into the subs follow-up task.
     */
    public final int purchaseId;

    public ItemOwnedTask(BillingManager owner, String productType, boolean retryEnabled, int purchaseId) {
        this.owner = owner;
        this.productType = productType;
        this.retryEnabled = retryEnabled;
        this.purchaseId = purchaseId;
    }

    @Override public void onCancel() {
        if (!retryEnabled) {
            return;
        }
        // A cancelled inapp query still moves on to subs when isSubsType is true; otherwise state
        // 5 is sent on the UI thread.
        if (productType.equals("inapp") && BillingManager.INSTANCE.isSubsType()) {
            owner.ensureConnected(new ItemOwnedTask(owner, "subs", true, purchaseId), 3, false);
        } else {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override public void run() {
                    CallbackDispatcher.notifyGoogleState(5, "Purchase failed: " + purchaseId);
                }
            });
        }
    }

    @Override public void run() {
        owner.billingClient.queryPurchasesAsync(productType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // A non-null list counts as success whatever the response code.
                if (list != null) {
                    owner.processPurchases(list);
                    // Stops unless retries are on, this is the inapp pass and subs must also be
                    // checked; a subs task never chains again because its productType is not
                    // "inapp".
                    if (!retryEnabled || !productType.equals("inapp") || !BillingManager.INSTANCE.isSubsType()) {
                        return;
                    }
                    owner.ensureConnected(new ItemOwnedTask(owner, "subs", true, purchaseId), 3, false);
                    return;
                }

                if (billingResult == null) {
                    if (!retryEnabled) {
                        return;
                    }
                    // With no list and no result, the chain still moves on to subs when it
                    // applies; otherwise the failure box and state 6 end the flow.
                    if (productType.equals("inapp") && BillingManager.INSTANCE.isSubsType()) {
                        owner.ensureConnected(new ItemOwnedTask(owner, "subs", true, purchaseId), 3, false);
                    } else {
                      String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_purchase_failed,"qc_sdk_android_giab_purchase_failed") + " billingResult null";
                      if (!AppConfig.hideMsgBox) {
                        ActivityUtil.openMsgBox(msg);
                      }
                      ActivityUtil.runOnUIThread(new Runnable() {
                          @Override public void run() {
                              CallbackDispatcher.notifyGoogleState(6, "Purchase failed: " + purchaseId);
                          }
                      });
                    }
                    return;
                }
                // Logged for diagnosis even when retryEnabled is false.
                DebugLog.reportError("onPurchaseUpdate queryPurchases " + billingResult.getResponseCode() + " " +billingResult.getDebugMessage());

                if (!retryEnabled) {
                    return;
                }
                if (productType.equals("inapp") && BillingManager.INSTANCE.isSubsType()) {
                    owner.ensureConnected(new ItemOwnedTask(owner, "subs", true, purchaseId), 3, false);
                } else {
                    // A response code of 0 with a null list sends state 9 and no message box. Any
                    // other code shows the box and sends state 6 with that code in place of
                    // purchaseId.
                    if (billingResult.getResponseCode() == 0) {
                        ActivityUtil.runOnUIThread(new Runnable() {
                            @Override public void run() {
                                CallbackDispatcher.notifyGoogleState(9, "Purchase list null: " + purchaseId);
                            }
                        });
                        return;
                    }
                    final int code = billingResult.getResponseCode();
                    String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_purchase_failed,"qc_sdk_android_giab_purchase_failed") + " billingResponseCode: " + code;
                    if (!AppConfig.hideMsgBox) {
                        ActivityUtil.openMsgBox(msg);
                    }
                    ActivityUtil.runOnUIThread(new Runnable() {
                        @Override public void run() {
                            CallbackDispatcher.notifyGoogleState(6, "Purchase failed: " + code);
                        }
                    });
                }
            }
        });
    }
}
