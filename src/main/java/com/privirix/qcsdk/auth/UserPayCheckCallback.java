/*
 * Handles the server reply to the payment check made before a Google purchase. A timeout with code
 * 200 or 408 starts the check again through CallbackDispatcher.checkGooglePayment with the same
 * activity, SKU details and callback. A false status goes to the data status: an age-verification
 * alert that posts the chosen birthday to the user update endpoint, a fixed monthly-limit notice,
 * or a failure report. The alert and the notice are posted through ActivityUtil.runOnUIThread.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for the pre-purchase payment check. callback runs only when the check passes: either
 * status is true, or after a birthday update that completes. Each failure instead reports a Google
 * state code, with a message box unless hideMsgBox is set.
 */
public class UserPayCheckCallback implements HttpClient.HttpCallback {

    public final Activity activity;
    /**
     * May be null. Then a passed check, or a completed birthday update, has no further effect.
     */
    public final Runnable callback;
    public final SkuDetails skuDetails;

    public UserPayCheckCallback(Activity activity, Runnable callback, SkuDetails skuDetails) {
        this.activity = activity;
        this.callback = callback;
        this.skuDetails = skuDetails;
    }

    @Override
    public void onError(int i, String str, Exception exc) {
        // Each timeout starts a new check, with no counter. Other exceptions with these codes end
        // without any report.
        if (i == 200 || i == 408) {
            if ((exc instanceof TimeoutException) || (exc instanceof SocketTimeoutException)) {
                CallbackDispatcher.checkGooglePayment(this.activity, this.skuDetails, this.callback);
                return;
            }
            return;
        }
        // The message follows the same rules as the order-state query: the code in parentheses, or
        // for code 0 or -1 with detail text, a localized SSL, host-lookup or network-down reason.
        // Here the box opens on the given activity before the state 17 report.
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
        if (!AppConfig.hideMsgBox) {
            ActivityUtil.openMsgBox(msg, activity);
        }
        CallbackDispatcher.notifyGoogleState(17, msg);
    }

    @Override
    public void onSuccess(String str) {
        if (str == null) {
            String quearyfailed = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed, "qc_sdk_msg_payment_verification_failed");
            // Full-width and ASCII colons are stripped from the failure text, which is reported
            // with state 11.
            String msg = quearyfailed.replace("：", "").replace(":", "");
            if (!AppConfig.hideMsgBox) {
                ActivityUtil.openMsgBox(msg, activity);
            }
            CallbackDispatcher.notifyGoogleState(11, msg);
            return;
        }
        Log.d("BillMgr", "user pay check decContent = " + str);
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.getBoolean("status")) {
                if (this.callback != null) {
                    this.callback.run();
                    return;
                }
                return;
            }
            // A missing code defaults to -101, so a reply without "code" is handled like code 200
            // and its data is examined. Any other code reports the top-level message with state
            // 11.
            int code = jSONObject.optInt("code", -101);
            if (code == 200 || code == -101) {
                // getJSONObject throws when "data" is absent or not an object, which reaches the
                // catch and reports state -1.
                JSONObject jSONObject2 = jSONObject.getJSONObject("data");
                if (jSONObject2 == null) {
                    String txt = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_payment_verification_failed, "qc_sdk_msg_payment_verification_failed");
                    String msg2 = txt.replace("：", "").replace(":", "");
                    if (!AppConfig.hideMsgBox) {
                        ActivityUtil.openMsgBox(msg2, activity);
                    }
                    CallbackDispatcher.notifyGoogleState(11, msg2);
                    return;
                }

                // optInt gives 0 when the status is missing. Like any value other than 1 or 2,
                // that reports data's message with state 11, opening a box only for a non-empty
                // message.
                int statusCode = jSONObject2.optInt("status");
                Runnable runnable = null;
                if (statusCode == 1) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling the alert reports state 3 on the UI thread. A chosen
                            // birthday is posted with the bearer token and app language, and
                            // BirthdayCallback receives completion, which runs callback when it is
                            // set.
                            AlertManager.getInstance().showAlert(activity, new AgeVerDialog.Callback2() {
                                @Override
                                public void onCancel() {
                                    ActivityUtil.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CallbackDispatcher.notifyGoogleState(3, "userPayCheck cancel");
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(String birthday) {
                                    Runnable completion = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.run();
                                            }
                                        }
                                    };
                                    Map<String, String> headers = new HashMap<>();
                                    headers.put("Authorization", "Bearer " + AccountManager.INSTANCE.getToken());
                                    headers.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());//HTTP Header Language
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("birthday", birthday);
                                    String[] updateUrl = new String[1];
                                    // The URL template is resolved through buildRegionUrl and
                                    // passed as a one-element String array, the form sendRequest
                                    // takes.
                                    updateUrl[0] = CallbackDispatcher.buildRegionUrl("https://%s.gamesdk.example/user/update");
                                    BirthdayCallback successCallback = new BirthdayCallback(completion);
                                    new DebugLog().sendRequest(updateUrl, headers, data, HttpClient.HttpMethod.POST, successCallback, true);
                                }
                            });
                        }
                    };
                } else if (statusCode != 2) {
                    String msg3 = jSONObject2.optString("message");
                    if (!TextUtils.isEmpty(msg3) && !AppConfig.hideMsgBox) {
                        ActivityUtil.openMsgBox(msg3, activity);
                    }
                    CallbackDispatcher.notifyGoogleState(11, msg3);
                    return;
                } else {
                    // Status 2 leads only to the monthly purchase-limit notice built below;
                    // callback is not run.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            AlertManager controller = AlertManager.instance;
                            // Fixed text reported with state 12, and also shown in a dialog unless
                            // hideMsgBox is set.
                            String msg = "今月の購入上限金額に達しています。\n月が切り替わるまで、課金アイテムを購入することはできません。\n\n購入金額上限は下記のとおりです。\n16歳未満\u3000\u3000\u3000\u3000\u3000\u30001ヶ月\u30005000円まで\n16歳以上18歳未満\u3000\u30001ヶ月\u300020000円まで\n18歳以上\u3000\u3000\u3000\u3000\u3000\u3000 制限なし";
                            CallbackDispatcher.notifyGoogleState(12, msg);
                            if (!AppConfig.hideMsgBox) {
                                QCAlertDialog.createDialog(activity, null, msg, false, false, false).show();
                            }
                        }
                    };
                }
                // For status 1, reply handling ends here, and callback waits on the birthday flow
                // started on the UI thread.
                ActivityUtil.runOnUIThread(runnable);
                return;
            }
            String msg4 = jSONObject.optString("message");
            if (!TextUtils.isEmpty(msg4) && !AppConfig.hideMsgBox) {
                ActivityUtil.openMsgBox(msg4, activity);
            }
            CallbackDispatcher.notifyGoogleState(11, msg4);
        } catch (JSONException e) {
            // Only JSONException is caught. It reports state -1 without a message box and sends
            // the exception text through DebugLog.reportError.
            e.printStackTrace();
            CallbackDispatcher.notifyGoogleState(-1, "user pay check JSONException");
            DebugLog.reportError("user pay check JSONException" + e.toString() + e.getLocalizedMessage());
        }
    }
}
