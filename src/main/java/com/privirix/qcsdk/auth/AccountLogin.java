/*
 * Starts account login, guest login and email or phone binding against endpoints built by
 * CallbackDispatcher.buildRegionUrl, and shows the dialogs that report how they ended. login and
 * guestLogin send the app language as Accept-Language and pass inlineMessage and notifyFailure on
 * to their reply handlers; LoginResponseHandler calls back into showMessage on the same instance.
 * guestLogin replays a guest account cached in LoginCache secure prefs through login, and calls
 * the guest endpoint only when none is cached. bindAccount relies on an Account whose email field
 * holds the access token from a successful login, and handles its own reply inline.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.Login2Activity;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points for account login, guest login and binding an email or phone to an account.
 * Requests go through DebugLog, and the results arrive in the response handlers.
 */
public final class AccountLogin {
    /**
     * Shared instance; login and guestLogin pass this object, not the static field, to their
     * handlers, so replies call back into whichever instance sent the request.
     */
    public static AccountLogin INSTANCE = new AccountLogin();
    public interface PendingListener {
        void onUnbindFailed();
    }

    /**
     * Posts account.sessionId as the account field and account.avatarUrl as the password field.
     * LoginResponseHandler gets the same Account object, reads its previousType to choose failure
     * text and fills it in on success.
     */
    public void login(final Activity activity, final Account account, final boolean inlineMessage, final boolean notifyFailure) {
        HashMap<String, String> head = new HashMap<>();
        String curAppLanguage = AppLanguageUtils.getCurAppLanguage();
        head.put("Accept-Language", curAppLanguage);

        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account.sessionId);
        params.put("password", account.avatarUrl);

        new DebugLog().sendRequest(
                new String[]{CallbackDispatcher.buildRegionUrl("https://%s.gamesdk.example/login")},
                head,
                params,
                HttpClient.HttpMethod.POST,
                new LoginResponseHandler(this, inlineMessage, account, activity, notifyFailure),
                true
        );
    }

    public interface LoginListener {
        void onSuccess(Account accountInfo);

        void onFailure();
    }


    /**
     * Displays a single-button status dialog whose button opens the login screen.
     */
    public final void showCloseDialog(Activity activity, String message) {
        // The third argument is fixed to false here, while showMessageWithAction forwards its
        // caller's isUIThread.
        QCAlertDialog.createStatusDialog(activity, message, false)
                .setConfirmButton(
                        ActivityUtil.getLocalizedString(R.string.qc_sdk_close, "qc_sdk_close"),
                        new Runnable() {
                            @Override
                            public void run() {
                                ActivityUtil.start(activity, Login2Activity.class);
                            }
                        })
                .show();
    }

    /**
     * runOnUI true posts the dialog through runOnUIThread; LoginResponseHandler passes true from
     * its network callbacks, while LoginFailureRunnable passes false because it is itself handed
     * to runOnUIThread.
     */
    public void showMessage(final Activity activity, final String message, boolean runOnUI) {
        if (runOnUI) {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    showCloseDialog(activity, message);
                }
            });
        } else {
            showCloseDialog(activity, message);
        }
    }

    /**
     * Shows an info dialog with an optional acknowledgement callback.
     */
    public final void showMessageWithAction(final Activity activity, final String message, final boolean isUIThread, final Runnable action) {
        // action comes from the caller as given; showMessageWithFlags passes null.
        QCAlertDialog.createStatusDialog(activity, message, isUIThread)
                .setConfirmButton(
                        ActivityUtil.getLocalizedString(R.string.qc_sdk_close, "qc_sdk_close"),
                        action)
                .show();
    }

    /**
     * Same posting rule as showMessage, but the dialog's button carries no action and isUIThread
     * is forwarded, where showMessage's button opens the login screen.
     */
    public void showMessageWithFlags(final Activity activity, final String message, final boolean isUIThread, boolean runOnUI) {
        if (runOnUI) {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    showMessageWithAction(activity, message, isUIThread, null);
                }
            });
        } else {
            showMessageWithAction(activity, message, isUIThread, null);
        }
    }

    /**
     * With a cached guest account, the stored guest_acct and guest_password are replayed through
     * login as a Guest account. Without one, the guest endpoint is called with no body fields and
     * GuestLoginCallback handles the reply with the same two flags.
     */
    public void guestLogin(final Activity activity, final boolean inlineMessage, final boolean notifyFailure) {
        // Only a null result counts as no cache; any stored value, even an empty one, takes the
        // login path.
        String lastAccount = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.LoginCache", "guest_acct");
        if (lastAccount != null) {
            String lastPassword = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.LoginCache", "guest_password");
            Account accountInfo = new Account();
            Account.AccountType guest = Account.AccountType.Guest;
            accountInfo.type = guest;
            // previousType Guest makes inline failures show the guest login error text, because
            // only a Normal previousType selects the login failed text.
            accountInfo.previousType = guest;
            accountInfo.sessionId = lastAccount;
            accountInfo.avatarUrl = lastPassword;
            login(activity, accountInfo, inlineMessage, notifyFailure);
            return;
        } else {
            HashMap<String, String> head = new HashMap<>();
            String curAppLanguage = AppLanguageUtils.getCurAppLanguage();
            head.put("Accept-Language", curAppLanguage);

            new DebugLog().sendRequest(
                    new String[]{CallbackDispatcher.buildRegionUrl("https://%s.gamesdk.example/guest")},
                    head,
                    null,
                    HttpClient.HttpMethod.POST,
                    new GuestLoginCallback(this, inlineMessage, activity, notifyFailure),
                    true
            );
        }
    }

    /**
     * What a register request hands on to its reply: the manager, the register mode, the screen
     * and the new account.
     */
    public static class ResultCallback {
        public final AccountManager accountManager;
        public final int mode;
        public final Activity activity;
        public final Account account;

        public ResultCallback(AccountManager accountManager, int mode, Activity activity, Account account) {
            this.accountManager = accountManager;
            this.mode = mode;
            this.activity = activity;
            this.account = account;
        }
    }

    /**
     * Sends identifier under the key named by type, e.g. type "phone" sends phone=identifier,
     * together with the code. The bearer token is accountInfo.email, where LoginResponseHandler
     * stores the access token, so the account must have finished a login.
     */
    public void bindAccount(Account accountInfo, String identifier, String type, String code) {
        HashMap<String, String> head = new HashMap<>();
        String curAppLanguage = AppLanguageUtils.getCurAppLanguage();
        head.put("Accept-Language", curAppLanguage);
        head.put("Authorization", "Bearer " + accountInfo.email);

        HashMap<String, Object> params = new HashMap<>();
        params.put(type, identifier);
        params.put("code", code);

        new DebugLog().sendRequest(
                new String[]{CallbackDispatcher.buildRegionUrl("https://%s.gamesdk.example/user/update")},
                head,
                params,
                HttpClient.HttpMethod.POST,
                new HttpClient.HttpCallback() {
                    @Override
                    public void onError(int statusCode, String description, Exception exception) {
                        // 200 and 408 with a timeout exception fall through to the timeout message
                        // below. Every other failure shows the bind failure text with the code
                        // appended, e.g. "(500)" or "(408)".
                        if (statusCode != 200 && statusCode != 408 || !(exception instanceof TimeoutException || exception instanceof SocketTimeoutException)) {
                            String message = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed,
                                    "qc_sdk_bind_account_failed") + "(" + statusCode + ")";
                            // For code 0 or -1 with a description, the code is replaced by a
                            // cause. The case-sensitive check tests "SSL" first, then "host",
                            // which also covers "hostname". E.g. code 0 with "Unable to resolve
                            // host" gives the bind failed text with the host lookup text in
                            // parentheses.
                            if ((statusCode == 0 || statusCode == -1) && !TextUtils.isEmpty(description)) {
                                if (description.contains("SSL")) {
                                    message = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed,
                                            "qc_sdk_bind_account_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
                                } else if (description.contains("host") || description.contains("hostname")) {
                                    message = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed,
                                            "qc_sdk_bind_account_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
                                } else {
                                    message = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed,
                                            "qc_sdk_bind_account_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
                                }
                            }
                            // Opened directly, without posting to the UI thread as the timeout
                            // message below does.
                            ActivityUtil.openMsgBox(message, false);
                            return;
                        }
                        // Only a 200 or 408 with a timeout exception reaches here.
                        if (exception instanceof TimeoutException || exception instanceof SocketTimeoutException) {
                            // The timeout message box is built and opened inside the posted
                            // runnable.
                            ActivityUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    String message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out,
                                            "qc_sdk_android_share_time_out");
                                    ActivityUtil.openMsgBox(message, false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        // A null reply, a false status and any JSON error end in a message box.
                        // Only a true status with a data object updates the account.
                        String message;
                        if (result != null) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // getBoolean throws JSONException when status is missing or not a
                                // boolean, which lands in the catch below. A false status shows
                                // the server's own message text.
                                if (!json.getBoolean("status")) {
                                    ActivityUtil.openMsgBox(json.getString("message"), false);
                                    return;
                                }

                                // org.json's getJSONObject throws JSONException for a missing or
                                // non-object data, so such replies go to the catch block.
                                JSONObject data = json.getJSONObject("data");
                                if (data == null) {
                                    message = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed,
                                            "qc_sdk_bind_account_failed");
                                    // Removes every full-width and ASCII colon from the text.
                                    message = message.replace("：", "").replace(":", "");
                                    ActivityUtil.openMsgBox(message, false);
                                } else {
                                    // The bound email goes into accountInfo.region and the phone
                                    // into accountInfo.phone. Any other type leaves the account
                                    // unchanged and logs a warning, yet still reaches
                                    // BindAccountTask.
                                    if (type.equals("email")) {
                                        accountInfo.region = identifier;
                                    } else if (type.equals("phone")) {
                                        accountInfo.phone = identifier;
                                    } else {
                                        Log.w("SdkAcct", "Unknown user info type binding");
                                    }

                                    // BindAccountTask gets AccountManager.INSTANCE and the updated
                                    // account, and runs through runOnUIThread.
                                    ActivityUtil.runOnUIThread(new BindAccountTask(AccountManager.INSTANCE, accountInfo));
                                }
                            } catch (JSONException e) {
                                // A parse failure prints its stack trace and shows the generic
                                // bind failure text.
                                e.printStackTrace();
                                message = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed,
                                        "qc_sdk_bind_account_failed");
                                message = message.replace("：", "").replace(":", "");
                                ActivityUtil.openMsgBox(message, false);
                            }
                        } else {
                            message = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_failed,
                                    "qc_sdk_bind_account_failed");
                            message = message.replace("：", "").replace(":", "");
                            ActivityUtil.openMsgBox(message, false);
                        }
                    }
                },
                true
        );
    }

}
