/*
 * Handles the reply to a request that binds a social account. Errors and unsuccessful replies call
 * the listener's onFailure and show a message through AccountLogin.INSTANCE.showMessageWithFlags.
 * A reply whose status is true caches expires_in and access_token in the LoginCache secure
 * preferences and passes the stored Account to onSuccess. The three fields are set once in the
 * constructor and read by both callback methods; the session argument is not kept. Timeout
 * messages are posted to the UI thread with ActivityUtil.runOnUIThread, and the other messages are
 * shown from the calling thread.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bindSocialiteAccount 的绑定请求回调。
 * 成功时缓存返回的 access_token / expires_in，并把 accountInfo 交给结果回调。
 */
public class BindAccountCallback implements HttpClient.HttpCallback {

    private final Activity activity;
    /**
     * Every use is null-checked, so a null listener only skips the notifications while messages
     * are still shown.
     */
    private final AccountLogin.LoginListener callback;
    /**
     * Handed unchanged to onSuccess; nothing from the reply is written into it.
     */
    private final Account accountInfo;

    /**
     * @param session     用户会话（未使用）
     * @param activity    Activity 上下文（用于显示提示）
     * @param callback    登录结果回调
     * @param accountInfo 绑定成功时回调的账号信息
     */
    public BindAccountCallback(AccountManager session, Activity activity,
                               AccountLogin.LoginListener callback, Account accountInfo) {
        this.activity = activity;
        this.callback = callback;
        this.accountInfo = accountInfo;
    }

    @Override
    public void onError(int errorCode, String errorMsg, Exception ex) {
        Log.e("bindSocialiteAccount", "onError: " + errorMsg);
        // onFailure fires on every error before any message is shown.
        if (this.callback != null) {
            this.callback.onFailure();
        }

        // A 200 or 408 with a timeout exception shows the timeout message, and nothing else runs.
        // Every other failure, a 408 reply of the server too, shows the failure with its code.
        if (errorCode == 200 || errorCode == 408) {
            if (ex instanceof TimeoutException || ex instanceof SocketTimeoutException) {
                // The timeout message is posted to the UI thread, while the failure message at the
                // end is shown from the calling thread.
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountLogin.INSTANCE.showMessageWithFlags(
                                BindAccountCallback.this.activity,
                                ActivityUtil.getLocalizedString(
                                        R.string.qc_sdk_android_share_time_out,
                                        "qc_sdk_android_share_time_out"),
                                false, false);
                    }
                });
                // Returning here skips the generic failure message, so a timeout shows a single
                // message.
                return;
            }
        }

        // 网络错误
        String errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed, "qc_sdk_bind_account_failed")
                + "(" + errorCode + ")";
        // Codes 0 and -1 with a non-empty errorMsg replace the numeric code with a cause text:
        // "SSL" in errorMsg picks the SSL text, "host" the host-lookup text, and anything else the
        // network-down text. For example, code 0 with "SSL handshake aborted" shows the
        // bind-failed text followed by the SSL text in parentheses, while a 500 shows the
        // bind-failed text with (500).
        if ((errorCode == 0 || errorCode == -1) && !TextUtils.isEmpty(errorMsg)) {
            if (errorMsg.contains("SSL")) {
                errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed, "qc_sdk_bind_account_failed")
                        + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
            } else if (errorMsg.contains("host") || errorMsg.contains("hostname")) {
                errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed, "qc_sdk_bind_account_failed")
                        + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
            } else {
                errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed, "qc_sdk_bind_account_failed")
                        + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
            }
        }
        // The last flag is true here but false on the timeout path; what the flags select is
        // decided by showMessageWithFlags.
        AccountLogin.INSTANCE.showMessageWithFlags(this.activity, errMsg, false, true);
    }

    @Override
    public void onSuccess(String response) {
        Log.d("bindSocialiteAccount", "onSuccess");
        // A null reply counts as failure, and full-width and ASCII colons are stripped from the
        // bind-failed text because no code is appended after it, unlike in onError.
        if (response == null) {
            String errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed, "qc_sdk_bind_account_failed")
                    .replace("：", "").replace(":", "");
            AccountLogin.INSTANCE.showMessageWithFlags(this.activity, errMsg, false, true);
            if (this.callback != null) {
                this.callback.onFailure();
            }
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // getBoolean throws JSONException when status is missing or not a boolean, which lands
            // in the catch below and reports failure.
            boolean status = json.getBoolean("status");
            if (!status) {
                // The server's message is shown as is; a missing message also throws into the
                // catch.
                AccountLogin.INSTANCE.showMessageWithFlags(this.activity, json.getString("message"), false, true);
                if (this.callback != null) {
                    this.callback.onFailure();
                }
                return;
            }
            // 缓存返回的 token 与有效期
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // optLong and optString give 0 and an empty string for absent keys, so the checks
                // below skip whatever the reply lacks; expires_in is stored as decimal text, for
                // example 3600 becomes "3600".
                long expiresIn = data.optLong("expires_in");
                String accessToken = data.optString("access_token");
                if (expiresIn > 0) {
                    CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache",
                            "expires_in", "" + expiresIn);
                }
                if (!TextUtils.isEmpty(accessToken)) {
                    CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache",
                            "access_token", accessToken);
                }
            }
            // Reached even when data is absent, so a reply of {"status":true} succeeds without
            // caching a token.
            if (this.callback != null) {
                this.callback.onSuccess(this.accountInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The user sees the parse error's own message.
            AccountLogin.INSTANCE.showMessageWithFlags(this.activity, e.getLocalizedMessage(), false, true);
            if (this.callback != null) {
                this.callback.onFailure();
            }
        }
    }
}
