/*
 * Handles the reply to an account info query: a usable reply is copied into the session's
 * loginInfo and then successCallback runs, while every failure clears AppConfig.initDone and is
 * reported. Failures take one of two routes: with isLogin and showDialog both set, AccountLogin
 * shows a message chosen from loginInfo.previousType; otherwise a message box opens on activity,
 * and the default callback's onLoginFail fires when isLogin and notifyFailure hold. A timeout on a
 * 200 or 408 code is instead passed to LoginFailureTask. The type-to-message choice is repeated in
 * five branches, so a change to one must be copied to the rest.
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

public class AccountInfoCallback implements HttpClient.HttpCallback {
    /**
     * Window for the message boxes and AccountLogin messages on every failure route.
     */
    public final Activity activity;
    /**
     * Only counts together with isLogin; when both hold, failures go to AccountLogin and
     * notifyFailure is never read.
     */
    public final boolean showDialog;
    /**
     * Its loginInfo is read for previousType on the dialog route and overwritten field by field on
     * success, so it must be non-null on those paths.
     */
    public final AccountManager userSession;
    /**
     * May be null; runs on the calling thread only after every loginInfo field has been written.
     */
    public final Runnable successCallback;
    /**
     * Gates the dialog route, message box mode 1 and the onLoginFail call; when it is false, a
     * failure only opens a plain message box.
     */
    public final boolean isLogin;
    /**
     * Checked only on the message box route, after the box has been opened.
     */
    public final boolean notifyFailure;

    /**
     * Stores the arguments as given, with no checks.
     */
    public AccountInfoCallback(AccountManager userSession, boolean isLogin, boolean showDialog, Activity activity, boolean notifyFailure, Runnable successCallback) {
        this.userSession = userSession;
        this.isLogin = isLogin;
        this.showDialog = showDialog;
        this.activity = activity;
        this.notifyFailure = notifyFailure;
        this.successCallback = successCallback;
    }

    /**
     * errorMessage is read only when errorCode is 0 or -1, and exception only for the timeout
     * test.
     */
    @Override
    public void onError(int errorCode, String errorMessage, Exception exception) {
        // This is cleared first for every error code.
        AppConfig.initDone = false;
        // A 200 or 408 with a timeout exception is handed to LoginFailureTask on the UI thread
        // rather than shown here. Every other failure, a 408 reply of the server too, is shown
        // below.
        if((errorCode == 200 || errorCode == 408) && (exception instanceof TimeoutException ||exception instanceof SocketTimeoutException)) {
            // The task receives this callback and is posted to the UI thread; on this route
            // nothing is shown and onLoginFail is not called from here.
            ActivityUtil.runOnUIThread(new UserSession.LoginFailureTask(this));
        } else {
            String message;
            // Dialog route: the text depends on the previousType stored in loginInfo, not on
            // errorCode or errorMessage.
            if(this.isLogin && this.showDialog) {
                Account.AccountType type = this.userSession.loginInfo.previousType;
                // Normal and PhoneSMS both give the plain login-failed text; any type not named
                // below, None included, falls to the guest login error text.
                if(type != Account.AccountType.Normal) {
                    if(type == Account.AccountType.Google) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                    } else if(type == Account.AccountType.GoogleGame) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                    } else if(type == Account.AccountType.Facebook) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                    } else if(type == Account.AccountType.Twitter) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                    } else if(type == Account.AccountType.Amazon) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                    } else if(type == Account.AccountType.PhoneSMS) {
                        // Both the full-width and the ASCII colon are removed wherever they
                        // appear, so a resource reading "Login failed:" becomes "Login failed".
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                    } else {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                    }
                } else {
                    message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                }

                // This route neither opens a message box nor calls onLoginFail, whatever
                // notifyFailure holds.
                AccountLogin.INSTANCE.showMessage(this.activity, message, true);
            } else {
                // The code goes in parentheses: errorCode 500 gives the query-failed text followed
                // by "(500)".
                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed") + "(" + errorCode + ")";
                // For 0 and -1 with a non-empty errorMessage, the number is replaced by a cause.
                // The case-sensitive checks run in order, so a message with both "SSL" and "host"
                // gets the SSL text, and one with neither gets the network-down text.
                if((errorCode == 0 || errorCode == -1) && !TextUtils.isEmpty(errorMessage)) {
                    if(errorMessage.contains("SSL")) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
                    } else if(errorMessage.contains("host") || errorMessage.contains("hostname")) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
                    } else {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
                    }
                }

                // Mode 1 is used only for a login once AppConfig.agreementShown is set; every
                // other case uses the two-argument form.
                if(this.isLogin && AppConfig.agreementShown) {
                    ActivityUtil.openMsgBox(message, 1, this.activity);
                } else {
                    ActivityUtil.openMsgBox(message, this.activity);
                }

                // Runs after the box is opened, and only on this route.
                if(this.isLogin && this.notifyFailure) {
                    CallbackRegistry.getDefaultCallback().onLoginFail();
                }
            }
        }

    }

    /**
     * A non-null reply must be a JSON object with a boolean status and, when status is true, a
     * data object with a type entry; anything else ends on a failure route.
     */
    @Override
    public void onSuccess(String response) {
        // The reply carries account data, so only its arrival is logged.
        Log.i("queryAccountInfo", "onSuccess");


        // A null reply is reported like a failed query, but with colons stripped and no code in
        // parentheses, unlike the onError text.
        if(response == null) {
            AppConfig.initDone = false;
            if(this.isLogin && this.showDialog) {
                Account.AccountType type = this.userSession.loginInfo.previousType;
                String message;
                if(type != Account.AccountType.Normal) {
                    if(type == Account.AccountType.Google) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                    } else if(type == Account.AccountType.GoogleGame) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                    } else if(type == Account.AccountType.Facebook) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                    } else if(type == Account.AccountType.Twitter) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                    } else if(type == Account.AccountType.Amazon) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                    } else if(type == Account.AccountType.PhoneSMS) {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                    } else {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                    }
                } else {
                    message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                }

                 AccountLogin.INSTANCE.showMessage(this.activity, message, true);
            } else {
                String message = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed").replace("：", "").replace(":", "");
                if(this.isLogin && AppConfig.agreementShown) {
                    ActivityUtil.openMsgBox(message, 1, this.activity);
                } else {
                    ActivityUtil.openMsgBox(message, this.activity);
                }

                if(this.isLogin && this.notifyFailure) {
                    CallbackRegistry.getDefaultCallback().onLoginFail();
                }
            }
        } else {
            try {
                // A parse error here, or a missing or non-boolean status, goes to the catch below.
                JSONObject document = new JSONObject(response);
                // With status false, the server's own message text is shown on the message box
                // route. If message is missing, getString throws before onLoginFail, so the catch
                // shows the exception text and makes that call instead, keeping it to at most one
                // call.
                if(!document.getBoolean("status")) {
                    AppConfig.initDone = false;
                    if(this.isLogin && this.showDialog) {
                        String message;
                        Account.AccountType type = this.userSession.loginInfo.previousType;
                        if(type != Account.AccountType.Normal) {
                            if(type == Account.AccountType.Google) {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                            } else if(type == Account.AccountType.GoogleGame) {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                            } else if(type == Account.AccountType.Facebook) {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                            } else if(type == Account.AccountType.Twitter) {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                            } else if(type == Account.AccountType.Amazon) {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                            } else if(type == Account.AccountType.PhoneSMS) {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                            } else {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                            }
                        } else {
                            message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                        }

                        AccountLogin.INSTANCE.showMessage(this.activity, message, true);
                    } else {
                        if(this.isLogin && AppConfig.agreementShown) {
                            ActivityUtil.openMsgBox(document.getString("message"), 1, this.activity);
                        } else {
                            ActivityUtil.openMsgBox(document.getString("message"), this.activity);
                        }

                        if(this.isLogin && this.notifyFailure) {
                            CallbackRegistry.getDefaultCallback().onLoginFail();
                        }
                    }

                    // Returning here keeps the success callback from running for a rejected reply.
                    return;
                }

                // optJSONObject gives null both when data is absent and when it is not an object,
                // and both cases take this route.
                JSONObject data = document.optJSONObject("data");
                if(data == null) {
                    AppConfig.initDone = false;
                    if(this.isLogin && this.showDialog) {
                        String message;
                        Account.AccountType type = this.userSession.loginInfo.previousType;
                        if(type != Account.AccountType.Normal) {
                            if(type == Account.AccountType.Google) {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                            } else if(type == Account.AccountType.GoogleGame) {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                            } else if(type == Account.AccountType.Facebook) {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                            } else if(type == Account.AccountType.Twitter) {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                            } else if(type == Account.AccountType.Amazon) {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                            } else if(type == Account.AccountType.PhoneSMS) {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                            } else {
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                            }
                        } else {
                            message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                        }

                        AccountLogin.INSTANCE.showMessage(this.activity, message, true);
                    } else {
                        if(this.isLogin && AppConfig.agreementShown) {
                            // This fixed English text is not localized, unlike the other messages.
                            ActivityUtil.openMsgBox("Account data is null", 1, this.activity);
                        } else {
                            ActivityUtil.openMsgBox("Account data is null", this.activity);
                        }

                        if(this.isLogin && this.notifyFailure) {
                            CallbackRegistry.getDefaultCallback().onLoginFail();
                        }
                    }

                    return;
                }

                // All values are read before anything is written, so a missing type throws before
                // AppConfig.disableUrl or loginInfo changes, leaving the earlier account data as
                // it was.
                String email = data.optString("email", "");
                String phone = data.optString("phone", "");
                // type is the one required entry: optString falls back to an empty string for the
                // other keys, but getString throws. The same string becomes userId and, once
                // parsed, type.
                String userid = data.getString("type");
                // The one-argument optString also yields an empty string when login_type is
                // absent.
                String nickname = data.optString("login_type");
                String platformid = data.optString("user_id", "");
                String googleName = data.optString("google_name", "");
                String amazonName = data.optString("amazon_name", "");
                String facebookName = data.optString("facebook_name", "");
                String twitterName = data.optString("twitter_name", "");
                // Missing flags read as false, so a reply without them clears the earlier bindings
                // in loginInfo.
                boolean hasPassword = data.optBoolean("privirix", false);
                boolean googleBound = data.optBoolean("google", false);
                boolean amazonBound = data.optBoolean("amazon", false);
                boolean facebookBound = data.optBoolean("facebook", false);
                boolean twitterBound = data.optBoolean("twitter", false);
                // A global setting written on every successful reply; an absent disable_url resets
                // it to an empty string.
                AppConfig.disableUrl = data.optString("disable_url", "");
                Account.AccountType type = Account.parseAccountType(userid);
                Account.AccountType previousType = Account.parseAccountType(nickname);
                synchronized(this) {
                    Account accountInfo = this.userSession.loginInfo;
                    accountInfo.userId = userid;
                    accountInfo.nickname = nickname;
                    accountInfo.platformId = platformid;
                    accountInfo.type = type;
                    // When login_type parses to None, the stored previousType is kept, so later
                    // failure messages still use the earlier value.
                    if(previousType != Account.AccountType.None) {
                        accountInfo.previousType = previousType;
                    }

                    // The reply's email value is stored in region.
                    accountInfo.region = email;
                    accountInfo.phone = phone;
                    accountInfo.hasPassword = hasPassword;
                    accountInfo.googleBound = googleBound;
                    accountInfo.amazonBound = amazonBound;
                    accountInfo.facebookBound = facebookBound;
                    accountInfo.twitterBound = twitterBound;
                    accountInfo.googleName = googleName;
                    accountInfo.amazonName = amazonName;
                    accountInfo.facebookName = facebookName;
                    accountInfo.twitterName = twitterName;
                }

                // Reached only when status is true and data is present and fully read.
                if(this.successCallback != null) {
                    this.successCallback.run();
                }
            } catch (JSONException e) {
                // Catches JSON failures from any step above, including a missing message in the
                // status-false branch; on the message box route it shows the exception's own text.
                e.printStackTrace();
                AppConfig.initDone = false;
                if(this.isLogin && this.showDialog) {
                    String message;
                    Account.AccountType accountType = this.userSession.loginInfo.previousType;
                    if(accountType != Account.AccountType.Normal) {
                        if(accountType == Account.AccountType.Google) {
                            message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                        } else if(accountType == Account.AccountType.GoogleGame) {
                            message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                        } else if(accountType == Account.AccountType.Facebook) {
                            message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                        } else if(accountType == Account.AccountType.Twitter) {
                            message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                        } else if(accountType == Account.AccountType.Amazon) {
                            message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                        } else if(accountType == Account.AccountType.PhoneSMS) {
                            message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                        } else {
                            message = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                        }
                    } else {
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                    }

                    AccountLogin.INSTANCE.showMessage(this.activity, message, true);
                } else {
                    if(this.isLogin && AppConfig.agreementShown) {
                        ActivityUtil.openMsgBox(e.getLocalizedMessage(), 1, this.activity);
                    } else {
                        ActivityUtil.openMsgBox(e.getLocalizedMessage(), this.activity);
                    }
                    if(this.isLogin && this.notifyFailure) {
                        CallbackRegistry.getDefaultCallback().onLoginFail();
                    }
                }
            }
        }
    }
}
