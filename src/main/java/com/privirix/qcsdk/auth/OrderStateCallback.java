/*
 * Interprets the server's reply to an order-state query, and either queries again, consumes the
 * Google purchase or reports failure. With a ResultCallback, final outcomes go to onResult: a
 * non-null object for "finish", null otherwise. Retries count retryCount down. Without one,
 * failures go to CallbackDispatcher.notifyGoogleStateWithObject with the payload and may open a
 * message box, "finish" consumes the purchase, and retries reuse the same retryCount. Every retry
 * goes through checkOrderStatusWithRetry with the same URL, order number and payload.
 */
package com.privirix.qcsdk.auth;

import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStateCallback implements HttpClient.HttpCallback {

    /**
     * A non-null value selects callback mode: results go to onResult, and no state notification or
     * message box is produced.
     */
    public final ResultCallback callback;
    public final JSONObject payload;

    public final String orderNo;
    /**
     * With a callback, each retry passes retryCount - 1. Once it is 0 or less, the next timeout,
     * retry or pending reply ends in onResult(null). Without a callback, the value is passed on
     * unchanged.
     */
    public final int retryCount;
    public final String requestUrl;

    public OrderStateCallback(ResultCallback resultCallback, JSONObject payload, String orderNo, int retryCount, String url) {
        this.callback = resultCallback;
        this.payload = payload;
        this.orderNo = orderNo;
        this.retryCount = retryCount;
        this.requestUrl = url;
    }

    @Override
    public void onError(int i, String str, Exception exc) {
        // For codes 200 and 408, only a TimeoutException or SocketTimeoutException leads on. Other
        // exceptions with these codes end here with no result or message.
        if (i == 200 || i == 408) {
            if ((exc instanceof TimeoutException) || (exc instanceof SocketTimeoutException)) {
                if (this.callback != null) {
                    if (this.retryCount <= 0) {
                        this.callback.onResult(null);
                        return;
                    } else {
                        CallbackDispatcher.checkOrderStatusWithRetry(this.requestUrl, this.orderNo, this.payload, this.callback, this.retryCount - 1);
                        return;
                    }
                }
                // Reached only without a callback: the query repeats with the unchanged
                // retryCount.
                CallbackDispatcher.checkOrderStatusWithRetry(this.requestUrl, this.orderNo, this.payload, this.callback, this.retryCount);
            }
        } else {
            // For example, code 500 gives the failure text followed by "(500)". For code 0 or -1
            // with non-empty detail, a localized reason replaces the code, chosen by substring:
            // "SSL" first, then "host", otherwise network-down.
            String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed, "qc_sdk_msg_payment_verification_failed") + "(" + i + ")";
            if ((i == 0 || i == -1) && !TextUtils.isEmpty(str)) {
                if (str.contains("SSL")) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed, "qc_sdk_msg_payment_verification_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
                } else if (str.contains("host") || str.contains("hostname")) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed, "qc_sdk_msg_payment_verification_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
                } else {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed, "qc_sdk_msg_payment_verification_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
                }
            }
            if (this.callback != null) {
                this.callback.onResult(null);
                return;
            }
            // HTTP errors report state 17. onSuccess reports 15 for refused or unusable replies
            // and -1 for exceptions.
            CallbackDispatcher.notifyGoogleStateWithObject(this.payload, 17, msg);
            // The message box is skipped when hideMsgBox is set, but the state notification is
            // still sent.
            if (!AppConfig.hideMsgBox) {
                ActivityUtil.openMsgBox(msg);
            }
        }
    }

    @Override
    public void onSuccess(String str) {
        if (str == null) {
            if (this.callback != null) {
                this.callback.onResult(null);
                return;
            }
            String quearyfailed = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed, "qc_sdk_msg_payment_verification_failed");
            // Both full-width and ASCII colons are removed from the failure text before it is
            // reported with state 15.
            String msg = quearyfailed.replace("：", "").replace(":", "");
            CallbackDispatcher.notifyGoogleStateWithObject(this.payload, 15, msg);
            if (!AppConfig.hideMsgBox) {
                ActivityUtil.openMsgBox(msg);
                return;
            }
            return;
        }
        Log.d("BillMgr", "query order state decContent = " + str);
        try {
            JSONObject jSONObject = new JSONObject(str);
            // A false top-level status reports its message. getString throws JSONException if
            // "message" is missing, and that case ends in the catch below with state -1.
            if (!jSONObject.getBoolean("status")) {
                if (this.callback != null) {
                    this.callback.onResult(null);
                    return;
                }
                CallbackDispatcher.notifyGoogleStateWithObject(this.payload, 15, jSONObject.getString("message"));
                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(jSONObject.getString("message"));
                    return;
                }
                return;
            }
            // getJSONObject throws JSONException when "data" is missing or not an object, so that
            // case also ends in the catch block.
            JSONObject jSONObject2 = jSONObject.getJSONObject("data");
            if (jSONObject2 == null) {
                if (this.callback != null) {
                    this.callback.onResult(null);
                    return;
                } else {
                    CallbackDispatcher.notifyGoogleStateWithObject(this.payload, 15, "qcsdk query order data null");
                    return;
                }
            } else if (!jSONObject.getBoolean("status")) {
                if (this.callback != null) {
                    this.callback.onResult(null);
                    return;
                }
                String msg2 = jSONObject.optString("message");
                CallbackDispatcher.notifyGoogleStateWithObject(this.payload, 15, msg2);
                if (!TextUtils.isEmpty(msg2) && !AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(msg2);
                    return;
                }
                return;
            } else {
                String str2 = jSONObject2.getString("status");
                // On "finish", without a callback, the purchase is consumed with the payload's
                // "extra" field, which optString gives as an empty string when absent.
                if ("finish".equals(str2)) {
                    if (this.callback != null) {
                        this.callback.onResult(new Object());
                        return;
                    }
                    String extra = this.payload.optString("extra");
                    CallbackDispatcher.consumeGooglePurchase(this.payload, this.orderNo, extra);
                } else if ("retry".equals(str2)) {
                    if (this.callback != null) {
                        if (this.retryCount > 0) {
                            CallbackDispatcher.checkOrderStatusWithRetry(this.requestUrl, this.orderNo, this.payload, this.callback, this.retryCount - 1);
                            return;
                        }
                        this.callback.onResult(null);
                        return;
                    }
                    CallbackDispatcher.checkOrderStatusWithRetry(this.requestUrl, this.orderNo, this.payload, this.callback, this.retryCount);
                } else if ("pending".equals(str2)) {
                    try {
                        // The two-second wait blocks the current thread before the next query. An
                        // interrupt ends handling with no result or notification.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (this.callback != null) {
                        if (this.retryCount <= 0) {
                            this.callback.onResult(null);
                            return;
                        } else {
                            CallbackDispatcher.checkOrderStatusWithRetry(this.requestUrl, this.orderNo, this.payload, this.callback, this.retryCount - 1);
                            return;
                        }
                    }
                    CallbackDispatcher.checkOrderStatusWithRetry(this.requestUrl, this.orderNo, this.payload, this.callback, this.retryCount);
                } else if (!"hang".equals(str2) && !"invalid".equals(str2)) {
                    if (this.callback != null) {
                        this.callback.onResult(null);
                        return;
                    }
                    String msg3 = jSONObject.optString("message");
                    CallbackDispatcher.notifyGoogleStateWithObject(this.payload, 15, msg3);
                    if (!TextUtils.isEmpty(msg3) && !AppConfig.hideMsgBox) {
                        ActivityUtil.openMsgBox(msg3);
                    }
                } else if (this.callback != null) {
                    this.callback.onResult(null);
                } else {
                    String msg4 = jSONObject.optString("message");
                    CallbackDispatcher.notifyGoogleStateWithObject(this.payload, 15, msg4);
                    if (!TextUtils.isEmpty(msg4) && !AppConfig.hideMsgBox) {
                        ActivityUtil.openMsgBox(msg4);
                    }
                }
            }
        } catch (JSONException e2) {
            // Both catch blocks give onResult(null) or state -1. In both modes they also send the
            // exception text through DebugLog.reportError.
            e2.printStackTrace();
            if (this.callback != null) {
                this.callback.onResult(null);
            } else {
                CallbackDispatcher.notifyGoogleStateWithObject(this.payload, -1, "queryOrderState JSONException error");
            }
            DebugLog.reportError("queryOrderState JSONException" + e2.toString() + e2.getLocalizedMessage());
        } catch (Exception e3) {
            e3.printStackTrace();
            if (this.callback != null) {
                this.callback.onResult(null);
            } else {
                CallbackDispatcher.notifyGoogleStateWithObject(this.payload, -1, "queryOrderState JSONException error");
            }
            DebugLog.reportError("queryOrderState JSONException" + e3.toString() + e3.getLocalizedMessage());
        }

    }
}
