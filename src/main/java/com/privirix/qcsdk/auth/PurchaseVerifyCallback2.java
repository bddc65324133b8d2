/*
 * Handles the server's answer to an Amazon purchase verification and picks the next step: retry,
 * consume, poll the order status or report a state through CallbackDispatcher. Transport errors
 * and null replies retry with one attempt fewer until the count runs out, then report state 17 or
 * 15. In a parsed reply, the data status chooses the follow-up. params is the request payload that
 * goes into every retry and report.
 */
package com.privirix.qcsdk.auth;

import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerifyCallback2 implements HttpClient.HttpCallback {
    public final JSONObject params;
    public final String productId;
    public final String receiptId;
    /**
     * The number of attempts left after this one. Each error-driven retry passes retryCount - 1,
     * so a value of 2 allows two more calls before a final report.
     */
    public final int retryCount;

    public PurchaseVerifyCallback2(int retryTimes, JSONObject json, String prodId, String receipt) {
        this.retryCount = retryTimes;
        this.params = json;
        this.productId = prodId;
        this.receiptId = receipt;
    }

    public void onError(int code, String errMessage, Exception e) {
        if (this.retryCount > 0) {
            CallbackDispatcher.verifyAmazonPurchase(this.params, this.retryCount - 1);
            return;
        }
        // Once retries are spent, the error message and code are added to params when it is
        // present, and state 17 is reported. If writing them fails, state 17 is still reported.
        try {
            if (this.params != null) {
                this.params.put("respMessage", errMessage);
                this.params.put("respCode", code);
            }
            CallbackDispatcher.notifyAmazonStateWithObject(this.params, 17, errMessage);
        } catch (JSONException je) {
            je.printStackTrace();
            CallbackDispatcher.notifyAmazonStateWithObject(this.params, 17, errMessage);
        } catch (Exception je2) {
            je2.printStackTrace();
            CallbackDispatcher.notifyAmazonStateWithObject(this.params, 17, errMessage);
        }
    }

    public void onSuccess(String responseData) {
        if (responseData == null) {
            // A null reply is retried like a transport error but ends in state 15 rather than 17.
            if (this.retryCount <= 0) {
                CallbackDispatcher.notifyAmazonStateWithObject(this.params, 15, "qcsdk verify service error");
            } else {
                CallbackDispatcher.verifyAmazonPurchase(this.params, this.retryCount - 1);
            }
            return;
        }
        Log.d("AmazonIap", "verify decContent = " + responseData);
        try {
            JSONObject json = new JSONObject(responseData);
            // A server rejection reports state 15 with the server's message, which is also shown
            // in a message box unless hideMsgBox is set.
            if (!json.getBoolean("status")) {
                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(json.getString("message"));
                }
                CallbackDispatcher.notifyAmazonStateWithObject(this.params, 15, json.getString("message"));
                return;
            }
            JSONObject jData = json.getJSONObject("data");
            if (jData == null) {
                if (this.retryCount <= 0) {
                    CallbackDispatcher.notifyAmazonStateWithObject(this.params, 15, "verify data null");
                } else {
                    CallbackDispatcher.verifyAmazonPurchase(this.params, this.retryCount - 1);
                }
                return;
            } else if (!json.getBoolean("status")) {
                String errMessage = json.optString("message");
                CallbackDispatcher.notifyAmazonStateWithObject(this.params, 15, errMessage);
                if (!TextUtils.isEmpty(errMessage) && !AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(errMessage);
                }
                return;
            } else {
                String status = jData.getString("status");
                // A status of finish consumes the purchase, using productId and the extra field of
                // params.
                if ("finish".equals(status)) {
                    CallbackDispatcher.consumeAmazonPurchase(this.productId, this.params.optString("extra"));
                } else if ("retry".equals(status)) {
                    try {
                        Thread.sleep(2000);
                        CallbackDispatcher.verifyAmazonPurchase(this.params, this.retryCount);
                    } catch (InterruptedException e) {
                    }
                } else if ("pending".equals(status)) {
                    // A status of pending hands productId, receiptId and params to
                    // checkOrderStatus.
                    CallbackDispatcher.checkOrderStatus(this.productId, this.receiptId, this.params);
                } else {
                    // Any other data status reports state 15 with the top-level message. That
                    // message is also opened in a message box when it is non-empty and hideMsgBox
                    // is off.
                    String errMessage2 = json.optString("message");
                    CallbackDispatcher.notifyAmazonStateWithObject(this.params, 15, errMessage2);
                    if (!TextUtils.isEmpty(errMessage2) && !AppConfig.hideMsgBox) {
                        ActivityUtil.openMsgBox(errMessage2);
                    }
                }
            }
        } catch (JSONException e2) {
            // Malformed JSON or a missing field reports state -1 and sends an error report, with
            // no retry.
            JSONException je = e2;
            je.printStackTrace();
            CallbackDispatcher.notifyAmazonStateWithObject(this.params, -1, "verifyIapPurchase JSONException");
            DebugLog.reportError("verifyIapPurchase JSONException" + je.toString() + je.getLocalizedMessage());
        }
    }
}
