/*
 * Turns the login reply into either a filled Account handed to AccountManager.requestGameToken or
 * a reported failure. AccountLogin.login builds it with the sent account, the activity and two
 * flags. onSuccess writes the token, expiry and mapped account types into that same Account and
 * caches the token in LoginCache secure prefs. Failure branches share one pattern: with
 * inlineMessage a close dialog through AccountLogin.showMessage, otherwise a message box or, in
 * two cases, an alert dismissal through BaseActivityTask or BaseActivityRetryTask, plus
 * onLoginFail when notifyFailure is set. Timeouts are deferred to LoginFailureRunnable.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the login reply. Every failure path clears AppConfig.initDone, then either shows
 * an inline dialog when inlineMessage is set, or a message box plus onLoginFail when notifyFailure
 * is set.
 */
public class LoginResponseHandler implements HttpClient.HttpCallback {
    public final AccountLogin accountLogin;
    public final boolean inlineMessage;
    /**
     * The account sent to login. onSuccess writes parsed fields into it, and failures read its
     * previousType to choose the inline text.
     */
    public final Account account;
    public final Activity activity;
    public final boolean notifyFailure;

    public LoginResponseHandler(AccountLogin accountLogin, boolean inlineMessage, Account accountInfo, Activity activity, boolean notifyFailure) {
        this.accountLogin = accountLogin;
        this.inlineMessage = inlineMessage;
        this.account = accountInfo;
        this.activity = activity;
        this.notifyFailure = notifyFailure;
    }

    @Override
    public void onError(int statusCode, String description, Exception exception) {
        String message;
        // Cleared before any branch, so the deferred timeout path also leaves initDone false.
        AppConfig.initDone = false;
        // Every failure but a 200 or 408 with a timeout exception is shown here, a 408 reply of
        // the server too.
        if (statusCode != 200 && statusCode != 408 || !(exception instanceof TimeoutException || exception instanceof SocketTimeoutException)) {
            // A Normal previousType gives the login failed text with full-width and ASCII colons
            // removed. Any other type, such as the Guest set by guestLogin, gives the guest login
            // error text.
            if (this.inlineMessage) {
                message = this.account.previousType == Account.AccountType.Normal
                        ? ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "")
                        : ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                accountLogin.showMessage(this.activity, message, true);
            } else {
                // The code is appended with no separator, e.g. the failed text directly followed
                // by 500, unlike the parenthesized code in bindAccount.
                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed") + statusCode;
                // For code 0 or -1 with a description, a cause replaces the code. "SSL" is checked
                // first; otherwise a description without "host" gives the network down text, and
                // one containing it gives the host lookup text. E.g. -1 with "connection reset"
                // gives network down.
                if ((statusCode == 0 || statusCode == -1) && !TextUtils.isEmpty(description)) {
                    if (description.contains("SSL")) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed")
                                + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail");
                    } else if (!description.contains("host") && !description.contains("hostname")) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed")
                                + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down");
                    } else {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed")
                                + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup");
                    }
                }
                ActivityUtil.openMsgBox(message, this.activity);
                if (this.notifyFailure) {
                    CallbackRegistry.getDefaultCallback().onLoginFail();
                }
            }
            return;
        }
        // A 200 or 408 timeout gets its message posted to the UI thread.
        if ((exception instanceof TimeoutException) || (exception instanceof SocketTimeoutException)) {
            // LoginFailureRunnable shows the timeout result on the UI thread and applies the
            // inline and notifyFailure rules itself.
            ActivityUtil.runOnUIThread(new LoginFailureRunnable(this));
        }
    }

    @Override
    public void onSuccess(String response) {
        // A null body is treated as a failed login; the non-inline box shows the login failed text
        // with its colons stripped.
        if (response == null) {
            AppConfig.initDone = false;
            if (this.inlineMessage) {
                String message = this.account.previousType == Account.AccountType.Normal
                        ? ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "")
                        : ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                accountLogin.showMessage(this.activity, message, true);
            } else {
                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", ""), this.activity);
                if (this.notifyFailure) {
                    CallbackRegistry.getDefaultCallback().onLoginFail();
                }
            }
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A missing status throws into the catch. On a false status, only the non-inline path
            // shows the server's message; the inline path shows the fixed text.
            if (!json.getBoolean("status")) {
                AppConfig.initDone = false;
                if (this.inlineMessage) {
                    String message = this.account.previousType == Account.AccountType.Normal
                            ? ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "")
                            : ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                    accountLogin.showMessage(this.activity, message, true);
                } else {
                    ActivityUtil.openMsgBox(json.getString("message"), this.activity);
                    if (this.notifyFailure) {
                        CallbackRegistry.getDefaultCallback().onLoginFail();
                    }
                }
                return;
            }
            // optJSONObject returns null for a missing or non-object data, which brings the next
            // branch into play, unlike getJSONObject in bindAccount.
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                AppConfig.initDone = false;
                if (this.inlineMessage) {
                    String message = this.account.previousType == Account.AccountType.Normal
                            ? ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "")
                            : ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                    accountLogin.showMessage(this.activity, message, true);
                } else {
                    // No message box on this path: BaseActivityTask only dismisses the activity's
                    // alert when it is a QCBaseActivity.
                    ActivityUtil.runOnUIThread(new BaseActivityTask(this));
                    if (this.notifyFailure) {
                        CallbackRegistry.getDefaultCallback().onLoginFail();
                    }
                }
                // Written on both the inline and non-inline paths, after the failure has been
                // reported.
                CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "none");
                return;
            }
            // access_token, expires_in, user_info and its type are required and throw into the
            // catch when missing; login_type is optional and defaults to empty.
            String accessToken = data.getString("access_token");
            long expiresIn = data.getLong("expires_in");
            JSONObject userInfo = data.getJSONObject("user_info");
            String type = userInfo.getString("type");
            String loginType = userInfo.optString("login_type", "");
            // The raw type string is kept in account.userId and the raw login type in
            // account.nickname, before either is mapped.
            this.account.userId = type;
            this.account.nickname = loginType;
            // accountType holds the mapping of type first, then of login_type. Matching is exact
            // and case-sensitive: "Guest" or "Google" fall to Others, and "google_game" is its own
            // type.
            Account.AccountType accountType;
            // The user type sets account.type. "account" and "PriviRix" both map to Normal; an
            // empty, "None" or "none" type maps to None; any other unrecognized value maps to
            // Others.
            if (type.equals("account") || type.equals("PriviRix")) {
                accountType = Account.AccountType.Normal;
            } else if (type.equals("guest")) {
                accountType = Account.AccountType.Guest;
            } else if (type.equals("google")) {
                accountType = Account.AccountType.Google;
            } else if (type.equals("google_game")) {
                accountType = Account.AccountType.GoogleGame;
            } else if (type.equals("amazon")) {
                accountType = Account.AccountType.Amazon;
            } else if (type.equals("facebook")) {
                accountType = Account.AccountType.Facebook;
            } else if (type.equals("twitter")) {
                accountType = Account.AccountType.Twitter;
            } else if (type.equals("sms")) {
                accountType = Account.AccountType.PhoneSMS;
            } else if (!TextUtils.isEmpty(type) && !"None".equals(type) && !"none".equals(type)) {
                accountType = Account.AccountType.Others;
            } else {
                accountType = Account.AccountType.None;
            }
            this.account.type = accountType;
            // login_type is mapped with the same table into previousType, e.g. type "guest" with
            // login_type "google" gives type Guest and previousType Google. Here an empty or none
            // value ends the login instead of mapping to None.
            if (loginType.equals("account") || loginType.equals("PriviRix")) {
                accountType = Account.AccountType.Normal;
            } else if (loginType.equals("guest")) {
                accountType = Account.AccountType.Guest;
            } else if (loginType.equals("google")) {
                accountType = Account.AccountType.Google;
            } else if (loginType.equals("google_game")) {
                accountType = Account.AccountType.GoogleGame;
            } else if (loginType.equals("amazon")) {
                accountType = Account.AccountType.Amazon;
            } else if (loginType.equals("facebook")) {
                accountType = Account.AccountType.Facebook;
            } else if (loginType.equals("twitter")) {
                accountType = Account.AccountType.Twitter;
            } else if (loginType.equals("sms")) {
                accountType = Account.AccountType.PhoneSMS;
            } else if (TextUtils.isEmpty(loginType) || "None".equals(loginType) || "none".equals(loginType)) {
                // Without a login type the login counts as failed
                this.account.previousType = Account.AccountType.None;
                AppConfig.initDone = false;
                if (this.inlineMessage) {
                    // previousType was just set to None, so the inline text is the guest login
                    // error text.
                    accountLogin.showMessage(this.activity, this.account.previousType == Account.AccountType.Normal ? ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "") : ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error"), true);
                } else {
                    // As in the missing data case, the non-inline path shows no box;
                    // BaseActivityRetryTask only dismisses the alert.
                    ActivityUtil.runOnUIThread(new BaseActivityRetryTask(this));
                    if (this.notifyFailure) {
                        CallbackRegistry.getDefaultCallback().onLoginFail();
                    }
                }
                return;
            } else {
                accountType = Account.AccountType.Others;
            }
            // All fields are filled in before requestGameToken, which receives this account.
            // initDone is not cleared on this path.
            this.account.previousType = accountType;
            // The access token is kept in account.email; bindAccount reads it back as its bearer
            // token.
            this.account.email = accessToken;
            this.account.timestamp = expiresIn;
            CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "access_token", accessToken);
            // expires_in is cached as its decimal string, e.g. 3600 becomes "3600".
            CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "expires_in", "" + expiresIn);
            // Both display flags are handed on together with the filled account.
            AccountManager.INSTANCE.requestGameToken(this.activity, this.account, this.inlineMessage, this.notifyFailure);
        } catch (JSONException e) {
            // Any reply field that is missing or of the wrong type ends here.
            e.printStackTrace();
            AppConfig.initDone = false;
            if (this.inlineMessage) {
                String message = this.account.previousType == Account.AccountType.Normal
                        ? ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "")
                        : ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                accountLogin.showMessage(this.activity, message, true);
                return;
            }
            // The non-inline box shows the exception message after "Login err: " instead of a
            // localized text.
            ActivityUtil.openMsgBox("Login err: " + e.getMessage(), this.activity);
            if (this.notifyFailure) {
                CallbackRegistry.getDefaultCallback().onLoginFail();
            }
        }
    }
}
