/*
 * Handles the server's reply to a payment-eligibility check made before a purchase. onError starts
 * a new check only on timeouts under codes 200 or 408; other errors get a localized message and
 * state 17. onSuccess runs onPaid when the reply's status is true. Otherwise, for code 200 or no
 * code, it branches on data.status: 1 asks for a birthday and uploads it, 2 reports the monthly
 * limit as state 12, and any other value reports the server message as state 11. Message boxes are
 * skipped when AppConfig.hideMsgBox is set, but states are always reported.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.iap.model.Product;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCheckCallback implements HttpClient.HttpCallback {
    /**
     * activity hosts message boxes and dialogs, and onPaid is the step run when the purchase may
     * go ahead, which may be null. product is handed back to checkAmazonPayment when a timeout
     * triggers a new check.
     */
    public final Activity activity;
    public final Runnable onPaid;
    public final Product product;

    public PayCheckCallback(Activity activity, Runnable onPaid, Product product) {
        this.activity = activity;
        this.onPaid = onPaid;
        this.product = product;
    }

    @Override
    public void onError(int errorCode, String message, Exception e) {
        // Codes 200 and 408 never show a message. A timeout exception starts a new check, and any
        // other exception under these codes is dropped without a report.
        if (errorCode == 200 || errorCode == 408) {
            if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                CallbackDispatcher.checkAmazonPayment(activity, product, onPaid);
            }
            return;
        }
        String payText = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed,
                "qc_sdk_msg_payment_verification_failed");
        // The default text appends the code, so a code of 500 gives the failure text followed by
        // "(500)".
        String msg = payText + "(" + errorCode + ")";
        // For codes 0 and -1 with a message, the code is replaced by a localized reason chosen by
        // substring. "SSL" is tested first, so a message that mentions both SSL and a host gets
        // the SSL text.
        if ((errorCode == 0 || errorCode == -1) && !TextUtils.isEmpty(message)) {
            if (message.contains("SSL")) {
                msg = payText + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail,
                        "qc_sdk_android_share_ssl_fail") + ")";
            } else if (message.contains("host") || message.contains("hostname")) {
                msg = payText + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup,
                        "qc_sdk_android_share_host_lookup") + ")";
            } else {
                msg = payText + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down,
                        "qc_sdk_giab_network_down") + ")";
            }
        }
        if (!AppConfig.hideMsgBox) {
            ActivityUtil.openMsgBox(msg, activity);
        }
        CallbackDispatcher.notifyAmazonState(17, msg);
    }

    @Override
    public void onSuccess(String decContent) {
        if (decContent == null) {
            // Both the full-width and the ASCII colon are stripped from the localized text before
            // it is shown and reported.
            String errorMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed,
                    "qc_sdk_msg_payment_verification_failed")
                    .replace("：", "").replace(":", "");
            if (!AppConfig.hideMsgBox) {
                ActivityUtil.openMsgBox(errorMsg, activity);
            }
            CallbackDispatcher.notifyAmazonState(11, errorMsg);
            return;
        }
        Log.d("AmazonIap", "user pay check decContent = " + decContent);
        try {
            JSONObject obj = new JSONObject(decContent);
            // getBoolean throws JSONException when "status" is missing or not a boolean, which
            // leads to the catch and state -1.
            if (obj.getBoolean("status")) {
                if (onPaid != null) {
                    onPaid.run();
                }
                return;
            }
            // The default of -101 makes a reply without a code follow the same path as code 200.
            int code = obj.optInt("code", -101);
            if (code == 200 || code == -101) {
                JSONObject dataObj = obj.getJSONObject("data");
                if (dataObj == null) {
                    String errorMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed,
                            "qc_sdk_msg_payment_verification_failed")
                            .replace("：", "").replace(":", "");
                    if (!AppConfig.hideMsgBox) {
                        ActivityUtil.openMsgBox(errorMsg, activity);
                    }
                    CallbackDispatcher.notifyAmazonState(11, errorMsg);
                    return;
                }
                Runnable task;
                // optInt returns 0 when "status" is absent, which falls into the final branch and
                // reports state 11.
                int status = dataObj.optInt("status");
                if (status == 1) {
                    // Ask for the birthday, store it on the server, then continue
                    task = new Runnable() {
                        @Override
                        public void run() {
                            // Cancel reports state 3 on the UI thread. On success the birthday is
                            // posted with the session bearer token, and retryTask, which runs
                            // onPaid, is handed to BirthdayUpdateCallback.
                            AlertManager.getInstance().showAlert(activity, new AgeVerDialog.Callback2() {
                                @Override
                                public void onCancel() {
                                    ActivityUtil.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CallbackDispatcher.notifyAmazonState(3, "userPayCheck cancel");
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(String birthday) {
                                    Runnable retryTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (onPaid != null) {
                                                onPaid.run();
                                            }
                                        }
                                    };
                                    // These headers carry the account's bearer token and the
                                    // current app language for the birthday upload.
                                    HashMap headers = new HashMap<>();
                                    headers.put("Authorization", "Bearer " + AccountManager.INSTANCE.getToken());
                                    headers.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
                                    HashMap<String, Object> body = new HashMap<>();
                                    body.put("birthday", birthday);
                                    new DebugLog().sendRequest(new String[]{CallbackDispatcher.buildRegionUrl("https://%s.privirix.com/user/update")},
                                            headers, body, HttpClient.HttpMethod.POST,
                                            new BirthdayUpdateCallback(retryTask), true);
                                }
                            });
                        }
                    };
                } else if (status == 2) {
                    // Monthly purchase limit reached
                    task = new Runnable() {
                        @Override
                        public void run() {
                            AlertManager controller = AlertManager.instance;
                            String limitInfo = "\u4eca\u6708\u306e\u8cfc\u5165\u4e0a\u9650\u91d1\u984d\u306b\u9054\u3057\u3066\u3044\u307e\u3059\u3002\n" +
                                    "\u6708\u304c\u5207\u308a\u66ff\u308f\u308b\u307e\u3067\u3001\u8ab2\u91d1\u30a2\u30a4\u30c6\u30e0\u3092\u8cfc\u5165\u3059\u308b\u3053\u3068\u306f\u3067\u304d\u307e\u305b\u3093\u3002\n" +
                                    "\n" +
                                    "\u8cfc\u5165\u91d1\u984d\u4e0a\u9650\u306f\u4e0b\u8a18\u306e\u3068\u304a\u308a\u3067\u3059\u3002\n" +
                                    "16\u6b73\u672a\u6e80\u3000\u3000\u3000\u3000\u3000\u30001\u30f6\u6708\u30005000\u5186\u307e\u3067\n" +
                                    "16\u6b73\u4ee5\u4e0a18\u6b73\u672a\u6e80\u3000\u30001\u30f6\u6708\u300020000\u5186\u307e\u3067\n" +
                                    "18\u6b73\u4ee5\u4e0a\u3000\u3000\u3000\u3000\u3000\u3000 \u5236\u9650\u306a\u3057";
                            // State 12 is reported before any dialog is created, whether or not
                            // message boxes are hidden.
                            CallbackDispatcher.notifyAmazonState(12, limitInfo);
                            if (!AppConfig.hideMsgBox) {
                                QCAlertDialog.createDialog(activity, null, limitInfo, false, false, false).show();
                            }
                        }
                    };
                } else {
                    // An empty server message is still reported as state 11, but no box is shown
                    // for it.
                    String errorMsg = dataObj.optString("message");
                    CallbackDispatcher.notifyAmazonState(11, errorMsg);
                    if (!TextUtils.isEmpty(errorMsg) && !AppConfig.hideMsgBox) {
                        ActivityUtil.openMsgBox(errorMsg, activity);
                    }
                    return;
                }
                // Both tasks create dialogs, so they are posted through runOnUIThread rather than
                // run directly.
                ActivityUtil.runOnUIThread(task);
            } else {
                // Any code other than 200 or -101 reports the top-level message as state 11.
                String errorMsg = obj.optString("message");
                CallbackDispatcher.notifyAmazonState(11, errorMsg);
                if (!TextUtils.isEmpty(errorMsg) && !AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(errorMsg, activity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply is reported as state -1 and also sent through
            // DebugLog.reportError.
            CallbackDispatcher.notifyAmazonState(-1, "user pay check JSONException");
            DebugLog.reportError("user pay check JSONException" + e.toString() + e.getLocalizedMessage());
        }
    }
}
