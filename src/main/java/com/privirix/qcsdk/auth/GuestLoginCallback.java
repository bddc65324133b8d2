/*
 * Handles the reply to a guest-account request. On success it stores the returned account and
 * password in the LoginCache secure preferences and logs in through AccountLogin.login with a
 * Guest account. Every failure path first sets AppConfig.initDone to false, then reports by mode.
 * With isGuest true it shows the guest-login error through loginManager.showMessage. Otherwise it
 * opens a message box with a cause and, when notifyLoginFail is set, calls onLoginFail on
 * CallbackRegistry's default callback. Timeout errors are reported on the UI thread, and other
 * failures on the calling thread.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * 游客账号请求的 HTTP 回调。
 *
 * <p>isGuest=true：失败时只通过 showMessage 提示游客登录错误。
 * <p>isGuest=false：失败时弹出错误框，并按 notifyLoginFail 通知登录失败。
 * <p>成功时缓存游客账号和密码并以游客账号登录。
 */
public class GuestLoginCallback implements HttpClient.HttpCallback {

    /**
     * Performs the final login on success and shows the guest-mode messages.
     */
    private final AccountLogin loginManager;
    /**
     * Selects only how failures are reported; the success path does not read it.
     */
    private final boolean isGuest;
    private final Activity activity;
    /**
     * Passed on to login, and outside guest mode it decides whether onLoginFail fires.
     */
    private final boolean notifyLoginFail;

    public GuestLoginCallback(AccountLogin loginManager, boolean isGuest, Activity activity, boolean notifyLoginFail) {
        this.loginManager = loginManager;
        this.isGuest = isGuest;
        this.activity = activity;
        this.notifyLoginFail = notifyLoginFail;
    }

    @Override
    public void onError(final int errorCode, String errorMsg, Exception exception) {
        // Every error path clears initDone first.
        AppConfig.initDone = false;
        // A 200 or 408 with a timeout exception gets the timeout message below; every other
        // failure, a 408 reply of the server too, is shown here.
        if (errorCode != 200 && errorCode != 408 || !(exception instanceof TimeoutException || exception instanceof SocketTimeoutException)) {
            // Guest mode shows the same fixed guest-login error whatever the code or message.
            if (this.isGuest) {
                String errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                this.loginManager.showMessage(this.activity, errMsg, true);
            } else {
                // 构造错误描述并弹框
                String errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_create_guest_failed, "qc_sdk_create_guest_failed") + "(" + errorCode + ")";
                // Codes 0 and -1 with a message pick a cause text in this order: "SSL" gives the
                // SSL text, a message without "host" gives network-down, and the rest gives
                // host-lookup. For example, -1 with "Unable to resolve host" yields the
                // create-failed text with the host-lookup text, and a 500 yields the create-failed
                // text with (500).
                if ((errorCode == 0 || errorCode == -1) && !TextUtils.isEmpty(errorMsg)) {
                    if (errorMsg.contains("SSL")) {
                        errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_create_guest_failed, "qc_sdk_create_guest_failed")
                                + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
                    } else if (!errorMsg.contains("host") && !errorMsg.contains("hostname")) {
                        errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_create_guest_failed, "qc_sdk_create_guest_failed")
                                + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
                    } else {
                        errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_create_guest_failed, "qc_sdk_create_guest_failed")
                                + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
                    }
                }
                ActivityUtil.openMsgBox(errMsg, this.activity);
                if (this.notifyLoginFail) {
                    CallbackRegistry.getDefaultCallback().onLoginFail();
                }
            }
        } else if (exception instanceof TimeoutException || exception instanceof SocketTimeoutException) {
            // In non-guest mode the timeout report shows the plain timeout text with no code
            // appended.
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (GuestLoginCallback.this.isGuest) {
                        String errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                        GuestLoginCallback.this.loginManager.showMessage(GuestLoginCallback.this.activity, errMsg, true);
                    } else {
                        ActivityUtil.openMsgBox(
                                ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out"),
                                GuestLoginCallback.this.activity);
                        if (GuestLoginCallback.this.notifyLoginFail) {
                            CallbackRegistry.getDefaultCallback().onLoginFail();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSuccess(String response) {
        // A null reply is handled like a failed request, and colons are stripped from the
        // create-failed text because no code follows it.
        if (response == null) {
            AppConfig.initDone = false;
            if (this.isGuest) {
                String errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                this.loginManager.showMessage(this.activity, errMsg, true);
            } else {
                String errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_create_guest_failed, "qc_sdk_create_guest_failed")
                        .replace("：", "").replace(":", "");
                ActivityUtil.openMsgBox(errMsg, this.activity);
                if (this.notifyLoginFail) {
                    CallbackRegistry.getDefaultCallback().onLoginFail();
                }
            }
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-boolean status throws and is reported by the catch at the end.
            boolean status = json.getBoolean("status");
            if (!status) {
                AppConfig.initDone = false;
                if (this.isGuest) {
                    String errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                    this.loginManager.showMessage(this.activity, errMsg, true);
                } else {
                    // Outside guest mode the server's message is shown as is; a missing message
                    // throws into the catch.
                    ActivityUtil.openMsgBox(json.getString("message"), this.activity);
                    if (this.notifyLoginFail) {
                        CallbackRegistry.getDefaultCallback().onLoginFail();
                    }
                }
                return;
            }
            // optJSONObject gives null when data is absent or not an object, and that is treated
            // as a failure.
            JSONObject dataObject = json.optJSONObject("data");
            if (dataObject == null) {
                AppConfig.initDone = false;
                if (this.isGuest) {
                    String errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                    this.loginManager.showMessage(this.activity, errMsg, true);
                } else {
                    ActivityUtil.openMsgBox(
                            ActivityUtil.getLocalizedString(R.string.qc_sdk_create_guest_failed, "qc_sdk_create_guest_failed")
                                    .replace("：", "").replace(":", ""),
                            this.activity);
                    if (this.notifyLoginFail) {
                        CallbackRegistry.getDefaultCallback().onLoginFail();
                    }
                }
                return;
            }
            Account guestAccount = new Account();
            // getString throws when account or password is missing, so a partial data object ends
            // in the catch; the password is held in avatarUrl and read back from there when
            // caching.
            guestAccount.sessionId = dataObject.getString("account");
            guestAccount.avatarUrl = dataObject.getString("password");
            guestAccount.type = Account.AccountType.Guest;
            guestAccount.previousType = Account.AccountType.Guest;

            if (guestAccount.previousType != Account.AccountType.Guest) {
                AppConfig.initDone = false;
            } else {
                // Account and password are saved under guest_acct and guest_password before login
                // is called.
                CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache",
                        "guest_acct", guestAccount.sessionId);
                CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache",
                        "guest_password", guestAccount.avatarUrl);
                this.loginManager.login(this.activity, guestAccount, false, this.notifyLoginFail);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppConfig.initDone = false;
            if (this.isGuest) {
                String errMsg = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                this.loginManager.showMessage(this.activity, errMsg, true);
            } else {
                // Outside guest mode the exception's own message is shown in the box.
                ActivityUtil.openMsgBox(e.getLocalizedMessage(), this.activity);
                if (this.notifyLoginFail) {
                    CallbackRegistry.getDefaultCallback().onLoginFail();
                }
            }
        }
    }
}
