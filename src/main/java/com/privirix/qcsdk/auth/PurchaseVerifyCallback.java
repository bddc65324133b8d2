/*
 * Handles the server's verification reply for a Google Play purchase and decides what comes next:
 * consume the purchase, verify again, check the order status, or report failure through
 * CallbackDispatcher.notifyGoogleStateWithObject. Request errors, null replies and a null data
 * object call verifyGooglePurchase again with retryCount one lower until it reaches zero. A
 * "retry" status instead waits two seconds and repeats with the same count, so it does not use up
 * retries. The failure codes sent are 17 once retries run out after request errors, 15 for
 * rejected or unusable replies, and -1 for a reply that cannot be parsed.
 */
package com.privirix.qcsdk.auth;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play Billing 购买凭证验证回调。
 */
public class PurchaseVerifyCallback implements HttpClient.HttpCallback {

    /**
     * A value of 0 or less reports failure at once instead of verifying again.
     */
    private final int retryCount;
    /**
     * Passed to every dispatcher call; onError writes respMessage and respCode into this same
     * object before the final failure.
     */
    private final JSONObject responseJson;
    private final String orderId;
    /**
     * Read only for a pending status, where its a() value goes to checkOrderStatusWithRetry.
     */
    private final Purchase purchase;

    /**
     * @param retryCount   剩余重试次数
     * @param responseJson 购买数据 JSON
     * @param orderId      购买订单号
     * @param purchase     原始购买对象（pending 时用于再次查询订单状态）
     */
    public PurchaseVerifyCallback(int retryCount, JSONObject responseJson, String orderId, Purchase purchase) {
        this.retryCount = retryCount;
        this.responseJson = responseJson;
        this.orderId = orderId;
        this.purchase = purchase;
    }

    @Override
    public void onError(int errorCode, String errorMsg, Exception ex) {
        // For example, a callback made with retryCount 2 whose requests keep failing verifies
        // twice more, with 1 and then 0, and the callback holding 0 sends code 17.
        if (this.retryCount > 0) {
            // 还有重试次数：继续调用 verifyGooglePurchase
            CallbackDispatcher.verifyGooglePurchase(this.responseJson, this.retryCount - 1);
            return;
        }
        // 重试耗尽：回调 FAIL
        try {
            // A null responseJson skips the two fields but still gets the 17 notification.
            if (this.responseJson != null) {
                this.responseJson.put("respMessage", errorMsg);
                this.responseJson.put("respCode", errorCode);
            }
            CallbackDispatcher.notifyGoogleStateWithObject(this.responseJson, 17, errorMsg);
        } catch (JSONException e) {
            // Each catch sends the same 17 notification, so the final failure is reported even if
            // adding the fields throws.
            e.printStackTrace();
            CallbackDispatcher.notifyGoogleStateWithObject(this.responseJson, 17, errorMsg);
        } catch (Exception e) {
            e.printStackTrace();
            CallbackDispatcher.notifyGoogleStateWithObject(this.responseJson, 17, errorMsg);
        }
    }

    @Override
    public void onSuccess(String response) {
        // A null reply retries like a request error, but once retries are used up it sends 15
        // rather than 17.
        if (response == null) {
            if (this.retryCount <= 0) {
                CallbackDispatcher.notifyGoogleStateWithObject(this.responseJson, 15, "qcsdk verify service error");
            } else {
                CallbackDispatcher.verifyGooglePurchase(this.responseJson, this.retryCount - 1);
            }
            return;
        }
        Log.d("BillMgr", "verify decContent = " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A false status is final: it sends 15 with the server's message and does not verify
            // again; a missing message throws into the -1 handler.
            if (!jsonObject.getBoolean("status")) {
                String message = jsonObject.getString("message");
                CallbackDispatcher.notifyGoogleStateWithObject(this.responseJson, 15, message);
                // The message box appears only while hideMsgBox is false, and the 15 notification
                // is sent either way.
                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(jsonObject.getString("message"));
                }
                return;
            }
            // getJSONObject throws when data is missing or not an object, so that case reaches the
            // -1 handler in the catch.
            JSONObject data = jsonObject.getJSONObject("data");
            if (data == null) {
                if (this.retryCount <= 0) {
                    CallbackDispatcher.notifyGoogleStateWithObject(this.responseJson, 15, "qcsdk verify  data null");
                } else {
                    CallbackDispatcher.verifyGooglePurchase(this.responseJson, this.retryCount - 1);
                }
                return;
            }
            if (!jsonObject.getBoolean("status")) {
                String message = jsonObject.optString("message");
                CallbackDispatcher.notifyGoogleStateWithObject(this.responseJson, 15, message);
                if (!TextUtils.isEmpty(message) && !AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(message);
                }
                return;
            }
            String status = jsonObject.getJSONObject("data").getString("status");
            if ("finish".equals(status)) {
                // optString gives an empty string when the purchase data has no extra field.
                String extra = this.responseJson.optString("extra");
                CallbackDispatcher.consumeGooglePurchase(this.responseJson, this.orderId, extra);
            } else if ("retry".equals(status)) {
                try {
                    // The sleep holds whichever thread delivers this callback for two seconds; an
                    // interrupt skips the new verification without any report.
                    Thread.sleep(2000L);
                    CallbackDispatcher.verifyGooglePurchase(this.responseJson, this.retryCount);
                } catch (InterruptedException e) {
                    // 等待被打断，静默忽略
                }
            } else if ("pending".equals(status)) {
                // The order-status check gets its own count of 3, separate from retryCount.
                CallbackDispatcher.checkOrderStatusWithRetry(this.purchase.a(), this.orderId, this.responseJson, null, 3);
            } else {
                // Any other status value sends 15 with the reply's message, and the box appears
                // only for a non-empty message while hideMsgBox is false.
                String message = jsonObject.optString("message");
                CallbackDispatcher.notifyGoogleStateWithObject(this.responseJson, 15, message);
                if (!TextUtils.isEmpty(message) && !AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors send -1 without retrying and are also passed to DebugLog.reportError.
            CallbackDispatcher.notifyGoogleStateWithObject(this.responseJson, -1, "verifyIabPurchase JSONException");
            DebugLog.reportError("verifyIabPurchase JSONException" + e.toString() + e.getLocalizedMessage());
        }
    }
}
