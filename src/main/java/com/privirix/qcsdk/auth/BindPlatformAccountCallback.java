/*
 * Turns the HTTP reply to an account-binding request into either an updated Account for the login
 * listener or a localized message box. onSuccess expects a JSON object with a boolean status. When
 * it is true, the data object's expires_in and access_token are written into the given Account and
 * saved with CallbackDispatcher.saveSecurePref, and the Account is passed to the listener's
 * onSuccess. Every other outcome, including a null body or malformed JSON, shows a failure
 * message, and every one but the null body also calls the listener's onFailure. A null listener is
 * allowed throughout.
 */
package com.privirix.qcsdk.auth;

import android.text.TextUtils;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPlatformAccountCallback implements HttpClient.HttpCallback {
	public final AccountLogin.LoginListener loginCallback;
    public final Account accountInfo;

    public BindPlatformAccountCallback(AccountLogin accountLogin, AccountLogin.LoginListener loginListener, Account account) {
        loginCallback = loginListener;
        accountInfo = account;
    }
	
	@Override
	public void onError(int statusCode, String result, Exception e) {
        String errorMessage;
        // The listener hears of the failure first, so that its closing of the spinner does not
        // close the message shown after it.
        if (null != loginCallback) {
            loginCallback.onFailure();
        }
        // A 200 or 408 with a timeout exception shows the timeout message. With any other
        // exception it gets the failure message with its code, as other statuses do.
        if (statusCode == 200 || statusCode == 408) {
            if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out"));
                    }
                });
                return;
            }
        }
        // The default text is the failure string with the status in brackets; for example, status
        // 500 gives the failure text followed by (500).
        errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed, "qc_sdk_bind_account_failed") + "(" + statusCode + ")";
        // Only status 0 or -1 with a non-empty result looks at the result text. SSL is tested
        // first, so a text naming both SSL and a host gets the SSL label, and any other text gets
        // the network-down label.
        if ((statusCode == 0 || statusCode == -1) && !TextUtils.isEmpty(result)) {
            if (result.contains("SSL")) {
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed, "qc_sdk_bind_account_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
            } else if (result.contains("host") || result.contains("hostname")) {
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed, "qc_sdk_bind_account_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
            } else {
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed, "qc_sdk_bind_account_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
            }
        }
        ActivityUtil.openMsgBox(errorMessage);
	}

	@Override
    public void onSuccess(String str) {
        // Every full-width and ASCII colon is stripped from the failure text, because onSuccess
        // shows it bare, without the bracketed suffix that onError adds.
        String tips = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed, "qc_sdk_bind_account_failed");
        String tips2 = tips.replace("：", "");
        String tips3 = tips2.replace(":", "");

        // A null body shows the message but does not call the listener.
        if (null == str) {
            ActivityUtil.openMsgBox(tips3);
        } else {
            try {
                JSONObject object = new JSONObject(str);
                // A false status tells the listener first, so that its closing of the spinner does
                // not close the server message shown after it.
                if (!object.getBoolean("status")) {
                    if (null != loginCallback) {
                        loginCallback.onFailure();
                    }
                    ActivityUtil.openMsgBox(object.getString("message"), false);
                } else {
                    JSONObject data = object.getJSONObject("data");
                    // With org.json a missing or non-object data key throws JSONException from
                    // getJSONObject, so that case ends in the catch below.
                    if (null == data) {
                        ActivityUtil.openMsgBox(tips3);
                        if (null != loginCallback) {
                            loginCallback.onFailure();
                        }
                    } else {
                        // Fields are reused as the code stands: timestamp receives expires_in and
                        // email receives access_token. Because type is set first, a missing
                        // expires_in or access_token leaves the Account already marked Normal when
                        // the catch runs.
                        accountInfo.type = Account.AccountType.Normal;
                        accountInfo.timestamp = data.getLong("expires_in");
                        accountInfo.email = data.getString("access_token");
                        // Both values are saved before the listener hears of success; expires_in
                        // is stored as its decimal text, so 3600 becomes "3600".
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "access_token", accountInfo.email);
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "expires_in", accountInfo.timestamp + "");
                        if (null != loginCallback) {
                            loginCallback.onSuccess(accountInfo);
                        }
                    }

                }
            } catch (JSONException exp) {
                exp.printStackTrace();
                ActivityUtil.openMsgBox(tips3);
                if (null != loginCallback) {
                    loginCallback.onFailure();
                }
            }
        }
    }
}
