/*
 * Handles the HTTP reply to an Amazon order-state query. It keeps the order's params, id and query
 * token so it can send the same query again through CallbackDispatcher.checkOrderStatus after a
 * timeout or for the "retry" and "pending" states. A "finish" state consumes the purchase. Other
 * outcomes go to notifyAmazonStateWithObject: 15 for rejected or unfinished orders, 17 for
 * transport errors and -1 for replies that cannot be parsed. A message box is also shown unless
 * AppConfig.hideMsgBox is set.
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

public class OrderQueryCallback implements HttpClient.HttpCallback {
    /**
     * These values are kept so the same query can be sent again and every report carries the
     * original order params.
     */
    public final JSONObject orderParams;
    public final String orderId;
    public final String queryToken;

    public OrderQueryCallback(JSONObject orderParams, String orderId, String queryToken) {
        this.orderParams = orderParams;
        this.orderId = orderId;
        this.queryToken = queryToken;
    }

    @Override
    public void onError(int responseCode, String errorCode, Exception e) {
        // With code 200 or 408, only a timeout exception re-queries; any other exception with
        // those codes returns with no report and no message.
        if (responseCode == 200 || responseCode == 408) {
            // Query the order state again after a timeout
            if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                CallbackDispatcher.checkOrderStatus(this.orderId, this.queryToken, this.orderParams);
            }
        } else {
            // The default message appends the code, so 500 gives the verification-failed text
            // followed by "(500)".
            String message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed,
                    "qc_sdk_msg_payment_verification_failed")
                    + "(" + responseCode + ")";
            // For codes 0 and -1 with a non-empty errorCode, the number is replaced with a reason.
            // "SSL" selects the SSL text, "host" selects the host-lookup text, and anything else
            // selects network down. An empty errorCode keeps "(0)" or "(-1)".
            if (responseCode == 0 || responseCode == -1) {
                if (!TextUtils.isEmpty(errorCode)) {
                    if (errorCode.contains("SSL")) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed,
                                "qc_sdk_msg_payment_verification_failed")
                                + "("
                                + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail,
                                "qc_sdk_android_share_ssl_fail")
                                + ")";
                    } else if (errorCode.contains("host") || errorCode.contains("hostname")) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed,
                                "qc_sdk_msg_payment_verification_failed")
                                + "("
                                + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup,
                                "qc_sdk_android_share_host_lookup") + ")";
                    } else {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed,
                                "qc_sdk_msg_payment_verification_failed")
                                + "("
                                + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down,
                                "qc_sdk_giab_network_down") + ")";
                    }
                }
            }
            if (!AppConfig.hideMsgBox) {
                ActivityUtil.openMsgBox(message);
            }
            // State 17 is sent whether or not the box is hidden.
            CallbackDispatcher.notifyAmazonStateWithObject(orderParams, 17, message);
        }
    }

    @Override
    public void onSuccess(String decContent) {
        // With no content, the failure text is shown without any full-width or ASCII colon and
        // reported as state 15.
        if (decContent == null) {
            String unlucky = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed,
                    "qc_sdk_msg_payment_verification_failed");
            unlucky = unlucky.replace("\uff1a", "").replace(":", "");
            if (!AppConfig.hideMsgBox) {
                ActivityUtil.openMsgBox(unlucky);
            }
            CallbackDispatcher.notifyAmazonStateWithObject(orderParams, 15, unlucky);
        } else {
            Log.d("AmazonIap", "query order state decContent = " + decContent);
            try {
                JSONObject dataJson = new JSONObject(decContent);
                // A false top-level status ends the query with the server's message under state
                // 15; getString throws if message is missing, which leads to the JSONException
                // branch.
                if (!dataJson.getBoolean("status")) {
                    String errorMessage = dataJson.getString("message");
                    CallbackDispatcher.notifyAmazonStateWithObject(orderParams, 15, errorMessage);
                    if (!AppConfig.hideMsgBox) {
                        ActivityUtil.openMsgBox(dataJson.getString("message"));
                    }
                    return;
                }
                JSONObject data = dataJson.getJSONObject("data");
                if (data == null) {
                    CallbackDispatcher.notifyAmazonStateWithObject(orderParams, 15, "qcsdk query order data null");
                } else {
                    if (!dataJson.getBoolean("status")) {
                        String message = dataJson.optString("message");
                        CallbackDispatcher.notifyAmazonStateWithObject(orderParams, 15, message);
                        if (!TextUtils.isEmpty(message)) {
                            if (!AppConfig.hideMsgBox) {
                                ActivityUtil.openMsgBox(message);
                            }
                            return;
                        }
                        return;
                    }
                    // The order's own status is read from data, apart from the reply's top-level
                    // status.
                    String orderState = data.getString("status");
                    if ("finish".equals(orderState)) {
                        // finish consumes the purchase with the order id and the params' extra
                        // value, or "" when extra is absent.
                        CallbackDispatcher.consumeAmazonPurchase(this.orderId,
                                this.orderParams.optString("extra"));
                    } else if ("retry".equals(orderState)) {
                        // retry sends the query again at once, with no delay.
                        CallbackDispatcher.checkOrderStatus(this.orderId, this.queryToken, this.orderParams);
                    } else {
                        if ("pending".equals(orderState)) {
                            // pending blocks the thread delivering this callback for 2 seconds and
                            // then sends the query again; an interrupt drops the query without any
                            // report.
                            try {
                                Thread.sleep(2000L);
                                CallbackDispatcher.checkOrderStatus(this.orderId, this.queryToken,
                                        this.orderParams);
                                return;
                            } catch (InterruptedException e) {
                                return;
                            }
                        }

                        // hang, invalid and any unknown state are all reported as 15 with the
                        // reply's message, and the box is skipped when that message is empty.
                        if ("hang".equals(orderState) || "invalid".equals(orderState)) {
                            String message = dataJson.optString("message");
                            CallbackDispatcher.notifyAmazonStateWithObject(orderParams, 15, message);
                            if (!TextUtils.isEmpty(message)) {
                                if (!AppConfig.hideMsgBox) {
                                    ActivityUtil.openMsgBox(message);
                                }
                            }
                        } else {
                            String errorMessage = dataJson.optString("message");
                            CallbackDispatcher.notifyAmazonStateWithObject(orderParams, 15, errorMessage);
                            if (!TextUtils.isEmpty(errorMessage)) {
                                if (!AppConfig.hideMsgBox) {
                                    ActivityUtil.openMsgBox(errorMessage);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed replies, or missing keys such as status or data, end as state -1 and
                // are also sent to the error log.
                CallbackDispatcher.notifyAmazonStateWithObject(orderParams,
                        -1,
                        "queryOrderState JSONException error");
                DebugLog.reportError("queryOrderState JSONException" + e.toString() + e.getLocalizedMessage());
            }
        }
    }
}
