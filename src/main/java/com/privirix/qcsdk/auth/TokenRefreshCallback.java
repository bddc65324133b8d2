/*
 * Handles the HTTP reply of the login verification request and turns it into either a game-token
 * request or a reported failure. onSuccess parses the body as JSON; a true status with a data
 * object copies access_token and expires_in into loginInfo, stores both in the secure preference
 * store, and hands loginInfo to session.requestGameToken. Every failure path, in onError as well
 * as onSuccess, first sets AppConfig.initDone to false and then reports the failure, mostly
 * through AccountLogin.showMessage when useDialog is true and through ActivityUtil.openMsgBox plus
 * onLoginFail when it is false. A 423 status instead opens a frozen-account dialog whose two
 * buttons both log out, finish all activities and restart login before opening a payment URL or a
 * support channel 250 ms later.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP callback for the login verification request. useDialog decides how failures are reported.
 * When true, a message goes through AccountLogin and onLoginFail is never called. When false, a
 * message box opens and onLoginFail is called, except for 401, 423 and a 200 or 408 error without
 * a timeout.
 */
public class TokenRefreshCallback implements HttpClient.HttpCallback {
    /**
     * The account manager that receives requestGameToken on success and is passed to
     * logoutThirdParty when a true status carries no data.
     */
    public final AccountManager session;
    public final boolean useDialog;
    /**
     * Read for previousType to choose the failure text in useDialog mode; on success its email and
     * timestamp fields are overwritten with the new access token and its lifetime.
     */
    public final Account loginInfo;
    /**
     * Hosts the message boxes, the AccountLogin messages and the 423 dialog, and later starts the
     * payment or worksheet intents; the 423 buttons still use it after ActivityUtil.finishAll has
     * run.
     */
    public final Activity activity;

    /**
     * Stores the four values without checks. loginInfo is dereferenced on the success path and on
     * most useDialog failure paths, so a null there throws.
     */
    public TokenRefreshCallback(AccountManager session, boolean useDialog, Account loginInfo, Activity activity) {
        this.session = session;
        this.useDialog = useDialog;
        this.loginInfo = loginInfo;
        this.activity = activity;
    }

    /**
     * 验证用户身份失败（网络出现了问题）
     * - 当前没有可用网络
     * - 网络已中断或超时
     * - 服务端返回了除200、408以外的状态码
     */
    @Override
    public void onError(int responseCode, String msg, Exception err) {
        // Cleared before any branch, so every error, including a timeout, leaves initDone false.
        AppConfig.initDone = false;

        // A 200 or 408 with a timeout exception gets the timeout branch. Every other failure, a
        // 408 reply of the server too, is shown below.
        if ((responseCode == 200 || responseCode == 408) && (err instanceof TimeoutException || err instanceof SocketTimeoutException)) {
            // The timeout branch does all its reporting inside this posted runnable, so
            // onLoginFail is called from the UI-thread runnable here, while the other branch below
            // reports on the thread that delivered the error.
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    String forceStr;
                    if (useDialog) {
                        // Text lookup by previous account type: Google, GoogleGame, Facebook,
                        // Twitter and Amazon each have their own retry text, PhoneSMS and Normal
                        // both get the login-failed text, and any other type gets the guest error
                        // text.
                        if (loginInfo.previousType != Account.AccountType.Normal) {
                            if (loginInfo.previousType == Account.AccountType.Google) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                            }
                            else if (loginInfo.previousType == Account.AccountType.GoogleGame) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                            }
                            else if (loginInfo.previousType == Account.AccountType.Facebook) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                            }
                            else if (loginInfo.previousType == Account.AccountType.Twitter) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                            }
                            else if (loginInfo.previousType == Account.AccountType.Amazon) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                            }
                            else if (loginInfo.previousType == Account.AccountType.PhoneSMS) {
                                // Both the full-width colon and the ASCII colon are removed, so a
                                // login-failed text that ends in either mark is shown without it.
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                            }
                            else {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                            }
                            // The timeout branch passes false as the last argument to showMessage;
                            // every other AccountLogin call in this class passes true.
                            AccountLogin.INSTANCE.showMessage(activity, forceStr, false);
                        }
                        else {
                            forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                            AccountLogin.INSTANCE.showMessage(activity, forceStr, false);
                        }
                    }
                    else {
                        // 提示用户时间超时
                        if (AppConfig.agreementShown) {
                            ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out"), 1, activity);
                        }
                        else {
                            ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out"), activity);
                        }

                        // 回调登录失败方法
                        CallbackRegistry.getDefaultCallback().onLoginFail();
                    }
                }
            });
        }
        else {
            // Any failure but a 200 or 408 timeout reaches here, including 0 and -1.
            if (useDialog) {
                // In dialog mode this branch never calls onLoginFail; the text comes from the same
                // previous-type table as the timeout branch.
                String forceStr3;
                if (loginInfo.previousType != Account.AccountType.Normal) {
                    if (loginInfo.previousType == Account.AccountType.Google) {
                        forceStr3 = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                    }
                    else if (loginInfo.previousType == Account.AccountType.GoogleGame) {
                        forceStr3 = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                    }
                    else if (loginInfo.previousType == Account.AccountType.Facebook) {
                        forceStr3 = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                    }
                    else if (loginInfo.previousType == Account.AccountType.Twitter) {
                        forceStr3 = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                    }
                    else if (loginInfo.previousType == Account.AccountType.Amazon) {
                        forceStr3 = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                    }
                    else if (loginInfo.previousType == Account.AccountType.PhoneSMS) {
                        forceStr3 = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                    }
                    else {
                        forceStr3 = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                    }
                    // Same showMessage call as the timeout branch except for the last argument,
                    // which is true here.
                    AccountLogin.INSTANCE.showMessage(activity, forceStr3, true);
                }
                else {
                    forceStr3 = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                    AccountLogin.INSTANCE.showMessage(activity, forceStr3, true);
                }
            }
            else {
                // This default appends the raw code, e.g. a 500 reply yields the query-failed text
                // followed by "(500)"; openMsgBox and onLoginFail below run directly on the
                // calling thread.
                String errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed") + "(" + responseCode + ")";
                // Only for codes 0 and -1 is msg consulted; a null or empty msg keeps the suffix
                // "(0)" or "(-1)".
                if (responseCode == 0 || responseCode == -1) {
                    if (!TextUtils.isEmpty(msg)) {
                        // The tests run in order and are case-sensitive: a message containing both
                        // "SSL" and "host" gets the SSL text, and a lower-case "ssl" falls through
                        // to the network-down text.
                        if (msg.contains("SSL")) {
                            errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
                        }
                        else if (msg.contains("host") || msg.contains("hostname")) {
                            errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
                        }
                        else {
                            errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
                        }
                    }
                }

                // 提示用户查询失败
                if (AppConfig.agreementShown) {
                    // openMsgBox gets the extra argument 1 only when agreementShown is set; the text
                    // is the same either way.
                    ActivityUtil.openMsgBox(errorMessage, 1, activity);
                }
                else {
                    ActivityUtil.openMsgBox(errorMessage, activity);
                }

                // 回调登录失败方法
                CallbackRegistry.getDefaultCallback().onLoginFail();
            }
        }
    }

    /**
     * 验证用户身份成功，获得结果.
     */
    @Override
    public void onSuccess(String msg) {
        // Logs only the body length, -1 when the body is null, so the body and its token are not
        // written to the log.
        Log.d("vendor.example/refresh ", " onSuccess msg length:" + (msg == null ? -1 : msg.length()));
        // A null body skips parsing and goes to the generic query-failed report at the end of this
        // method.
        if (msg != null) {
            try {
                JSONObject aJson = new JSONObject(msg);
                // status is required: a missing status, or one that is neither a boolean nor the
                // text true or false, throws JSONException into the catch block. A missing code
                // reads as 0, which takes the generic error branch when status is false.
                boolean success = aJson.getBoolean("status");
                int code = aJson.optInt("code");
                if (success) // 操作成功
                {
                    // 获取data数据
                    JSONObject data = aJson.optJSONObject("data");
                    // A true status without a data object still counts as a failed login.
                    if (data == null) {
                        AppConfig.initDone = false;
                        // Dialog mode reports only through AccountLogin; the third-party logout
                        // below still runs.
                        if (useDialog) {
                            String forceStr = "";
                            if (loginInfo.previousType == Account.AccountType.Normal) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                            }
                            else if (loginInfo.previousType == Account.AccountType.Google) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                            }
                            else if (loginInfo.previousType == Account.AccountType.GoogleGame) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                            }
                            else if (loginInfo.previousType == Account.AccountType.Facebook) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                            }
                            else if (loginInfo.previousType == Account.AccountType.Twitter) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                            }
                            else if (loginInfo.previousType == Account.AccountType.Amazon) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                            }
                            else if (loginInfo.previousType == Account.AccountType.PhoneSMS) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                            }
                            else {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                            }
                            AccountLogin.INSTANCE.showMessage(activity, forceStr, true);
                        }
                        else {
                            // The dismissal is only posted while onLoginFail is called right away,
                            // so the game may be told of the failure before the current alert is
                            // dismissed.
                            ActivityUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    Activity currentActivity = ActivityUtil.getCurrentActivity();
                                    // Only a QCBaseActivity offers dismissAlert; any other current
                                    // activity is left as it is.
                                    if (currentActivity instanceof QCBaseActivity) {
                                        ((QCBaseActivity) currentActivity).dismissAlert();
                                    }
                                }
                            });
                            // 回调登录失败方法
                            CallbackRegistry.getDefaultCallback().onLoginFail();

                            // Only with agreementShown does this path also log out and finish all
                            // activities. logoutThirdParty below runs in both modes.
                            if (AppConfig.agreementShown) {
                                // This path uses logout(true), whereas both 423 buttons use
                                // logout(false).
                                AccountManager.INSTANCE.logout(true);
                                ActivityUtil.finishAll();
                            }
                        }
                        AccountManager.logoutThirdParty(session, loginInfo, false);
                        // Returning here keeps the code from reading access_token out of the
                        // missing data object.
                        return;
                    }

                    // 最新的token
                    loginInfo.email = data.getString("access_token");
                    // 有效期
                    loginInfo.timestamp = data.getLong("expires_in");
                    // Both fields are read before anything is saved, so a missing field throws
                    // into the catch block; if only expires_in is missing, loginInfo.email already
                    // holds the new token while nothing is stored. The lifetime is saved as
                    // decimal text, e.g. 7200 becomes "7200".
                    CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "access_token", loginInfo.email);
                    CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "expires_in", loginInfo.timestamp + "");

                    // initDone is left untouched on success; useDialog is passed on so the
                    // game-token step reports in the same mode.
                    session.requestGameToken(activity, loginInfo, useDialog, true);
                    return;
                } else {
                    // Every false status clears initDone, 401 and 423 included.
                    AppConfig.initDone = false;
                    // 401 shows the server message with argument 3 in both modes; neither
                    // onLoginFail nor AccountLogin is used, and a missing message throws into the
                    // catch block.
                    if (401 == code) {
                        ActivityUtil.openMsgBox(aJson.getString("message"), 3, activity);
                    } else if (423 == code) {
                        // 账号被冻结
                        final String title = aJson.optString("title",
                                ActivityUtil.getLocalizedString(R.string.qc_sdk_account_is_frozen, "qc_sdk_account_is_frozen"));
                        // message and data are required here: if either is missing, or data is not
                        // an object, getString or getJSONObject throws and the catch block reports
                        // instead of this dialog. Only the title has a fallback, the
                        // frozen-account text.
                        final String message = aJson.getString("message");
                        final JSONObject data;
                        data = aJson.getJSONObject("data");
                        // The dialog is built on the UI thread. Only when useDialog is false is an
                        // open alert dismissed first, preferring the current activity and falling
                        // back to the callback's activity when the current one is not a
                        // QCBaseActivity.
                        ActivityUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!useDialog) {
                                    Activity aActivity = ActivityUtil.getCurrentActivity();
                                    if (aActivity instanceof QCBaseActivity) {
                                        ((QCBaseActivity) aActivity).dismissAlert();
                                    }
                                    else {
                                        aActivity = activity;
                                        if (aActivity instanceof QCBaseActivity) {
                                            ((QCBaseActivity) aActivity).dismissAlert();
                                        }
                                    }
                                }
                                // Both buttons run the same reset in the same order,
                                // logout(false), finishAll and a fresh login(null), and only then
                                // wait 250 ms before acting on activity.
                                QCAlertDialog.createDialog(activity, title, message)
                                        .setConfirmButton(ActivityUtil.getLocalizedString(R.string.qc_sdk_go_repay, "qc_sdk_go_repay"), new Runnable() {
                                            @Override
                                            public void run() {
                                                AccountManager.INSTANCE.logout(false);
                                                ActivityUtil.finishAll();
                                                QCPlatform.getInstance().login(null);
                                                // new Handler() binds to the Looper of the thread
                                                // running the button action; the delayed work is
                                                // then posted again through activity.runOnUiThread.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (data != null) {
                                                                    try {
                                                                        // A missing url throws JSONException and a URL no
                                                                        // app can open throws from startActivity; both are
                                                                        // caught and printed, so the button then only
                                                                        // restarts login.
                                                                        String jumpUrl = data.getString("url");
                                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                        intent.setData(Uri.parse(jumpUrl));
                                                                        activity.startActivity(intent);
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                } else {
                                                                    Log.e(" 423 err code：", "data null");
                                                                }
                                                            }
                                                        });
                                                    }
                                                }, 250);
                                            }
                                        }).setCancelButton(ActivityUtil.getLocalizedString(R.string.qc_sdk_chart_service, "qc_sdk_chart_service"), new Runnable() {
                                            @Override
                                            public void run() {
                                                AccountManager.INSTANCE.logout(false);
                                                ActivityUtil.finishAll();
                                                QCPlatform.getInstance().login(null);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Support channels are tried in a fixed order:
                                                                // aihelp, then qiyu, then the worksheet URL when the
                                                                // worksheet switch is on and the URL is non-empty;
                                                                // with none available only an error is logged.
                                                                if (AppConfig.aihelpSwitch) {
                                                                    QCPlatform.getInstance().openServiceChat("aihelp");
                                                                } else if (AppConfig.qiyuSwitch) {
                                                                    QCPlatform.getInstance().openServiceChat("qiyu");
                                                                } else if (AppConfig.worksheetSwitch && !TextUtils.isEmpty(AppConfig.worksheetUrl)) {
                                                                    String jumpUrl = AppConfig.worksheetUrl;
                                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                    intent.setData(Uri.parse(jumpUrl));
                                                                    activity.startActivity(intent);
                                                                } else {
                                                                    Log.e(" 423 err code：", "no chart service");
                                                                }
                                                            }
                                                        });
                                                    }
                                                }, 250);
                                            }
                                        }).show();
                            }
                        });

                    } else {
                        // Reached for any other false-status code, including 0 when code is
                        // absent.
                        if (useDialog) {
                            String forceStr = "";
                            if (loginInfo.previousType == Account.AccountType.Normal) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                            }
                            else if (loginInfo.previousType == Account.AccountType.Google) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                            }
                            else if (loginInfo.previousType == Account.AccountType.GoogleGame) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                            }
                            else if (loginInfo.previousType == Account.AccountType.Facebook) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                            }
                            else if (loginInfo.previousType == Account.AccountType.Twitter) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                            }
                            else if (loginInfo.previousType == Account.AccountType.Amazon) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                            }
                            else if (loginInfo.previousType == Account.AccountType.PhoneSMS) {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                            }
                            else {
                                forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                            }
                            AccountLogin.INSTANCE.showMessage(activity, forceStr, true);
                        }
                        else {
                            // 提示服务端返回的错误信息
                            if (AppConfig.agreementShown) {
                                // The server's message is shown as it is; a missing message throws
                                // into the catch block, which then shows the exception text and
                                // calls onLoginFail once, since the throw happens before the call
                                // below.
                                ActivityUtil.openMsgBox(aJson.getString("message"), 1, activity);
                            }
                            else {
                                ActivityUtil.openMsgBox(aJson.getString("message"), activity);
                            }

                            // 回调登录失败方法
                            CallbackRegistry.getDefaultCallback().onLoginFail();
                        }
                    }
                }
            } catch (JSONException e) {
                // Catches parse errors and any required field missing from the JSON, but not
                // exceptions thrown later inside the runnables posted by the 423 branch.
                e.printStackTrace();
                AppConfig.initDone = false;

                // Dialog mode reports only through AccountLogin; onLoginFail is reached only when
                // useDialog is false.
                if (useDialog) {
                    String forceStr = "";
                    if (loginInfo.previousType == Account.AccountType.Normal) {
                        forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                    }
                    else if (loginInfo.previousType == Account.AccountType.Google) {
                        forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                    }
                    else if (loginInfo.previousType == Account.AccountType.GoogleGame) {
                        forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                    }
                    else if (loginInfo.previousType == Account.AccountType.Facebook) {
                        forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                    }
                    else if (loginInfo.previousType == Account.AccountType.Twitter) {
                        forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                    }
                    else if (loginInfo.previousType == Account.AccountType.Amazon) {
                        forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                    }
                    else if (loginInfo.previousType == Account.AccountType.PhoneSMS) {
                        forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
                    }
                    else {
                        forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                    }
                    AccountLogin.INSTANCE.showMessage(activity, forceStr, true);
                }
                else {
                    if (AppConfig.agreementShown) {
                        // The box shows a fixed English prefix followed by the JSONException
                        // message, not a localized string.
                        ActivityUtil.openMsgBox("verify login account err: " + e.getMessage(), 1, activity);
                    }
                    else {
                        ActivityUtil.openMsgBox("verify login account err: " + e.getMessage(), activity);
                    }

                    // 回调登录失败方法
                    CallbackRegistry.getDefaultCallback().onLoginFail();
                }
            }
        } else {
            // A null body is reported like a failed user-info query.
            AppConfig.initDone = false;
            if (useDialog) {
                String forceStr = "";
                if (loginInfo.previousType == Account.AccountType.Normal) {
                    forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed");
                    forceStr = forceStr.replace("：", "");
                    forceStr = forceStr.replace(":", "");
                }
                else if (loginInfo.previousType == Account.AccountType.Google) {
                    forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
                }
                else if (loginInfo.previousType == Account.AccountType.GoogleGame) {
                    forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
                }
                else if (loginInfo.previousType == Account.AccountType.Facebook) {
                    forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
                }
                else if (loginInfo.previousType == Account.AccountType.Twitter) {
                    forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                }
                else if (loginInfo.previousType == Account.AccountType.Amazon) {
                    forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
                }
                else if (loginInfo.previousType == Account.AccountType.PhoneSMS) {
                    forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed");
                    forceStr = forceStr.replace("：", "");
                    forceStr = forceStr.replace(":", "");
                }
                else {
                    forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
                }
                AccountLogin.INSTANCE.showMessage(activity, forceStr, true);
            }
            else {
                // Unlike the onError text, no response code is appended here, and both colon forms
                // are stripped from the end text.
                String forceStr = ActivityUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed, "qc_sdk_query_user_info_failed");
                forceStr = forceStr.replace("：", "");
                forceStr = forceStr.replace(":", "");

                if (AppConfig.agreementShown) {
                    ActivityUtil.openMsgBox(forceStr, 1, activity);
                }
                else {
                    ActivityUtil.openMsgBox(forceStr, activity);
                }

                // 回调登录失败方法
                CallbackRegistry.getDefaultCallback().onLoginFail();
            }
        }
    }
}
