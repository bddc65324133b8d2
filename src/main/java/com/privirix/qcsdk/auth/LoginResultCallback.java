/*
 * Turns the server's reply to a login or account-verify request into either a stored session or a
 * failure message. onError handles transport failures. onSuccess parses the JSON reply: a false
 * "status" leads to a code-specific dialog, and a true one with a "data" object fills the Account
 * with tokens, publishes it as the manager's loginInfo and hands control to queryAccountInfo with
 * a LoginCompleteTask. Failures go to AccountLogin.showMessage when loginFlow is set, or else to a
 * message box plus an optional onLoginFail callback. The five constructor values stay fixed for
 * the callback's lifetime.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.auth.Account.AccountType;
import com.privirix.qcsdk.auth.HttpClient.HttpCallback;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server reply to a login or account-verify request. Every failure path clears
 * AppConfig.initDone; loginFlow picks between per-account-type login messages and the generic
 * user-info failure dialog.
 */
public class LoginResultCallback implements HttpCallback {
    /**
     * Manager whose loginInfo is replaced on success and which runs the follow-up account query;
     * it is also passed to logoutThirdParty when a successful reply has no data.
     */
    public final AccountManager accountManager;
    /**
     * Account being logged in, changed in place: its previousType picks the failure text, and on
     * success it receives the token fields read from the reply.
     */
    public final Account accountInfo;
    public final Activity activity;
    /**
     * When true, failures show the per-account-type text through AccountLogin.showMessage and
     * never call onLoginFail from here; the flag is also forwarded to queryAccountInfo.
     */
    public final boolean loginFlow;
    /**
     * Gates the default callback's onLoginFail, which is called only on the non-login-flow failure
     * paths; the flag is forwarded to queryAccountInfo as well.
     */
    public final boolean notifyOnFail;

    /**
     * Only stores the arguments. accountInfo is read on every login-flow failure and on success,
     * so it must be non-null there.
     */
    public LoginResultCallback(final AccountManager accountManager, final boolean loginFlow, final Account accountInfo, final Activity activity, final boolean notifyOnFail) {
        this.accountManager = accountManager;
        this.loginFlow = loginFlow;
        this.accountInfo = accountInfo;
        this.activity = activity;
        this.notifyOnFail = notifyOnFail;
    }

    @Override
    public void onError(final int statusCode, final String response, final Exception exception) {
        AppConfig.initDone = false;
        // A 200 or 408 with a timeout exception gets its message posted to the UI thread rather
        // than shown from this callback. Every other failure, a 408 reply of the server too, is
        // shown below.
        if ((statusCode == 200 || statusCode == 408) && (exception instanceof TimeoutException || exception instanceof SocketTimeoutException)) {
            // The task is given this callback instance and runs on the UI thread; nothing else in
            // this branch shows a message or calls onLoginFail.
            ActivityUtil.runOnUIThread(new LoginFailMessageTask(this));
        } else if (this.loginFlow) {
            String msg;
            // Normal and PhoneSMS share the generic login-failed text, each listed social type has
            // its own retry text, and any type not listed falls to the guest-login error text. The
            // same chain is repeated four times in this class, so a new AccountType must be added
            // to each copy for all failures to agree.
            if (this.accountInfo.previousType == AccountType.Normal) {
                // Both the full-width and the ASCII colon are removed, so a text such as "Login
                // failed：" becomes "Login failed".
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("\uff1a", "").replace(":", "");
            } else if (this.accountInfo.previousType == AccountType.Google) {
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
            } else if (this.accountInfo.previousType == AccountType.GoogleGame) {
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
            } else if (this.accountInfo.previousType == AccountType.Facebook) {
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
            } else if (this.accountInfo.previousType == AccountType.Twitter) {
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
            } else if (this.accountInfo.previousType == AccountType.Amazon) {
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
            } else if (this.accountInfo.previousType == AccountType.PhoneSMS) {
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("\uff1a", "").replace(":", "");
            } else {
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
            }
            AccountLogin.INSTANCE.showMessage(this.activity, msg, true);
        } else {
            // Default text carries the status code in parentheses; a 500 reply gives the user-info
            // failure text followed by "(500)".
            String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed") + "(" + statusCode + ")";
            // With status 0 or -1 the response text is taken as an error description and searched
            // case-sensitively; a match replaces the numeric suffix. "SSL" is tested first, so a
            // text naming both SSL and a host gets the SSL wording, and any other non-empty text
            // gets the network-down wording.
            if ((statusCode == 0 || statusCode == -1) && !TextUtils.isEmpty(response)) {
                if (response.contains("SSL")) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
                } else if (response.contains("host") || response.contains("hostname")) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
                } else {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
                }
            }
            // Once the agreement has been shown, the overload with the extra argument 1 is used;
            // otherwise the two-argument form.
            if (AppConfig.agreementShown) {
                ActivityUtil.openMsgBox(msg, 1, this.activity);
            } else {
                ActivityUtil.openMsgBox(msg, this.activity);
            }
            // Called after the message box is opened, and only in this non-login-flow branch.
            if (this.notifyOnFail) {
                CallbackRegistry.getDefaultCallback().onLoginFail();
            }
        }
    }

    @Override
    public void onSuccess(final String responseStr) {
        Log.d("studio.example/game-token", " onSuccess");
        // A null body is handled as a failure; the return keeps it away from the JSON parsing
        // below.
        if (responseStr == null) {
            AppConfig.initDone = false;
            if (this.loginFlow) {
                String msg;
                if (this.accountInfo.previousType == AccountType.Normal) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("\uff1a", "").replace(":", "");
                } else if (this.accountInfo.previousType == AccountType.Google) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                } else if (this.accountInfo.previousType == AccountType.GoogleGame) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                } else if (this.accountInfo.previousType == AccountType.Facebook) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                } else if (this.accountInfo.previousType == AccountType.Twitter) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                } else if (this.accountInfo.previousType == AccountType.Amazon) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                } else if (this.accountInfo.previousType == AccountType.PhoneSMS) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("\uff1a", "").replace(":", "");
                } else {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                }
                AccountLogin.INSTANCE.showMessage(this.activity, msg, true);
            } else {
                // Unlike onError, this text has no status code suffix, and its colons are stripped
                // as in the Normal login text.
                String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed").replace("\uff1a", "").replace(":", "");
                if (AppConfig.agreementShown) {
                    ActivityUtil.openMsgBox(msg, 1, this.activity);
                } else {
                    ActivityUtil.openMsgBox(msg, this.activity);
                }
                if (this.notifyOnFail) {
                    CallbackRegistry.getDefaultCallback().onLoginFail();
                }
            }
            return;
        }
        try {
            // A malformed body, or a missing or non-boolean "status", throws JSONException and
            // ends in the catch block below; optInt yields 0 when "code" is absent.
            final JSONObject jsonObj = new JSONObject(responseStr);
            final boolean status = jsonObj.getBoolean("status");
            final int code = jsonObj.optInt("code");
            if (!status) {
                AppConfig.initDone = false;
                // Codes 401 and 423 are tested before loginFlow, so they override both failure
                // styles and never call onLoginFail.
                if (401 == code) {
                    final String msg = jsonObj.getString("message");
                    ActivityUtil.openMsgBox(msg, 3, this.activity);
                } else if (423 == code) {
                    // optString falls back to the localized frozen-account title only when the
                    // reply has no "title".
                    final String title = jsonObj.optString("title", ActivityUtil.getLocalizedString(R.string.qc_sdk_account_is_frozen, "qc_sdk_account_is_frozen"));
                    final String msg = jsonObj.getString("message");
                    // A missing "message" or "data" here throws and ends in the catch block, which
                    // shows the generic failure instead of the repay dialog.
                    final JSONObject dataObj = jsonObj.getJSONObject("data");
                    // Title, message and data are passed to the task, which runs on the UI thread.
                    ActivityUtil.runOnUIThread(new ShowRepayDialogTask(this, title, msg, dataObj));
                } else if (this.loginFlow) {
                    String msg;
                    if (this.accountInfo.previousType == AccountType.Normal) {
                        msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("\uff1a", "").replace(":", "");
                    } else if (this.accountInfo.previousType == AccountType.Google) {
                        msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                    } else if (this.accountInfo.previousType == AccountType.GoogleGame) {
                        msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                    } else if (this.accountInfo.previousType == AccountType.Facebook) {
                        msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                    } else if (this.accountInfo.previousType == AccountType.Twitter) {
                        msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                    } else if (this.accountInfo.previousType == AccountType.Amazon) {
                        msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                    } else if (this.accountInfo.previousType == AccountType.PhoneSMS) {
                        msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("\uff1a", "").replace(":", "");
                    } else {
                        msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                    }
                    AccountLogin.INSTANCE.showMessage(this.activity, msg, true);
                } else {
                    // The server's own message is shown here; if it is missing, the catch block
                    // shows the exception text instead.
                    final String msg = jsonObj.getString("message");
                    if (AppConfig.agreementShown) {
                        ActivityUtil.openMsgBox(msg, 1, this.activity);
                    } else {
                        ActivityUtil.openMsgBox(msg, this.activity);
                    }
                    if (this.notifyOnFail) {
                        CallbackRegistry.getDefaultCallback().onLoginFail();
                    }
                }
            } else {
                // optJSONObject returns null both when "data" is absent and when it is not an
                // object, so both cases take the failure path.
                final JSONObject dataObj = jsonObj.optJSONObject("data");
                if (dataObj == null) {
                    AppConfig.initDone = false;
                    if (this.loginFlow) {
                        String msg;
                        if (this.accountInfo.previousType == AccountType.Normal) {
                            msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("\uff1a", "").replace(":", "");
                        } else if (this.accountInfo.previousType == AccountType.Google) {
                            msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                        } else if (this.accountInfo.previousType == AccountType.GoogleGame) {
                            msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                        } else if (this.accountInfo.previousType == AccountType.Facebook) {
                            msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                        } else if (this.accountInfo.previousType == AccountType.Twitter) {
                            msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                        } else if (this.accountInfo.previousType == AccountType.Amazon) {
                            msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                        } else if (this.accountInfo.previousType == AccountType.PhoneSMS) {
                            msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("\uff1a", "").replace(":", "");
                        } else {
                            msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                        }
                        AccountLogin.INSTANCE.showMessage(this.activity, msg, true);
                    } else {
                        // Any alert on the current activity is dismissed only when that activity
                        // is a QCBaseActivity; other activities are left as they are.
                        ActivityUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                final Activity activity = ActivityUtil.getCurrentActivity();
                                if (activity instanceof QCBaseActivity) {
                                    ((QCBaseActivity)activity).dismissAlert();
                                }
                            }
                        });
                        if (LoginResultCallback.this.notifyOnFail) {
                            CallbackRegistry.getDefaultCallback().onLoginFail();
                        }
                        // After the agreement has been shown, a failed verify also logs out and
                        // finishes every activity through ActivityUtil.
                        if (AppConfig.agreementShown) {
                            AccountManager.INSTANCE.logout(true);
                            ActivityUtil.finishAll();
                        }
                    }
                    // Runs on both the login-flow and the verify path whenever a successful reply
                    // lacks data.
                    AccountManager.logoutThirdParty(this.accountManager, this.accountInfo, false);
                } else {
                    // "token" is required. The other keys are optional and default to null or
                    // false. auth_code is stored in refreshToken.
                    this.accountInfo.accessToken = dataObj.getString("token");
                    // optString with a null fallback leaves createdAt null when the key is absent.
                    this.accountInfo.createdAt = dataObj.optString("created_at", null);
                    this.accountInfo.isNew = dataObj.optBoolean("is_new", false);
                    this.accountInfo.refreshToken = dataObj.optString("auth_code", null);
                    final String loginType = dataObj.optString("login_type", "");
                    // When the parsed type is None, previousType and nickname keep their earlier
                    // values.
                    final AccountType newType = Account.parseAccountType(loginType);
                    if (newType != AccountType.None) {
                        this.accountInfo.previousType = newType;
                        // nickname receives the raw login_type string, not a user name from the
                        // reply.
                        this.accountInfo.nickname = loginType;
                    }
                    // Set to true on every successful parse, whatever "is_new" says.
                    this.accountInfo.newUser = true;
                    // loginInfo is published under the manager's monitor before the follow-up
                    // query starts, so code that locks the manager sees the new account.
                    synchronized (this.accountManager) {
                        this.accountManager.loginInfo = this.accountInfo;
                    }
                    // Control passes on to queryAccountInfo; LoginCompleteTask receives the same
                    // manager, account and activity, and initDone is not set by this method on
                    // success.
                    this.accountManager.queryAccountInfo(this.activity, new LoginCompleteTask(this.accountManager, this.accountInfo, this.activity), true, this.loginFlow, this.notifyOnFail);
                }
            }
        } catch (JSONException e) {
            // Catches JSONException thrown anywhere in the try block. A missing "token" throws
            // before any accountInfo field is changed.
            e.printStackTrace();
            AppConfig.initDone = false;
            if (this.loginFlow) {
                String msg;
                if (this.accountInfo.previousType == AccountType.Normal) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("\uff1a", "").replace(":", "");
                } else if (this.accountInfo.previousType == AccountType.Google) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                } else if (this.accountInfo.previousType == AccountType.GoogleGame) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                } else if (this.accountInfo.previousType == AccountType.Facebook) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                } else if (this.accountInfo.previousType == AccountType.Twitter) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                } else if (this.accountInfo.previousType == AccountType.Amazon) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                } else if (this.accountInfo.previousType == AccountType.PhoneSMS) {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("\uff1a", "").replace(":", "");
                } else {
                    msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                }
                AccountLogin.INSTANCE.showMessage(this.activity, msg, true);
            } else {
                if (AppConfig.agreementShown) {
                    // The exception text is appended to a fixed prefix, so the user sees the
                    // parser's own wording, for example the name of the missing key.
                    ActivityUtil.openMsgBox("verify login account err: " + e.getMessage(), 1, this.activity);
                } else {
                    ActivityUtil.openMsgBox("verify login account err: " + e.getMessage(), this.activity);
                }
                if (this.notifyOnFail) {
                    CallbackRegistry.getDefaultCallback().onLoginFail();
                }
            }
        }
    }
}
