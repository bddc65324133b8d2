/*
 * Tracks the signed-in account and turns login results into UI feedback and SDK callbacks. After a
 * bind succeeds, LoginResultAdapter hands work to the UI thread, where the returned account is
 * stored on its session under that session's lock. It then shows a bind-success message and asks
 * the session to refresh account info. When the refresh runs its continuation, a second UI-thread
 * step reports the session's current account to CallbackRegistry's listeners and then to the
 * default callback. A failed bind only dismisses the activity's alert, while LoginFailureTask
 * picks a failure or timeout message from flags on an AccountInfoCallback and may report
 * onLoginFail.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.abroad.QCSDKCallback;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

public class UserSession {

    public static final UserSession INSTANCE = new UserSession();

    /**
     * Current account; starts as null.
     */
    private Account loginInfo;

    // Text form of the account that is handed to the SDK callbacks.
    String toJson(Account account) {
        // String.valueOf gives the text "null" for a null account, and otherwise whatever
        // Account.toString returns.
        return String.valueOf(account);
    }

    /**
     * Ignores the activity and all three flags: it only runs onQueryFinished, synchronously on the
     * calling thread, and does nothing when that is null, so a passed continuation has already run
     * when this method returns.
     */
    public void queryAccountInfo(
            final Activity activity, final Runnable onQueryFinished,
            final boolean showError, final boolean updateUi, final boolean force
    ) {
        if (onQueryFinished != null) {
            onQueryFinished.run();
        }
    }

    /**
     * Receives the result of a login made for binding an account; both outcomes are handed to
     * ActivityUtil.runOnUIThread instead of being handled on the listener's calling thread.
     */
    public static class LoginResultAdapter implements AccountLogin.LoginListener {

        private final AccountManager session;
        /**
         * A value of 3 selects the email-bind success message; any other value selects the generic
         * user-info one.
         */
        private final int bindType;
        /**
         * Serves as the message-box host on success and as the alert owner to dismiss on failure.
         */
        private final Activity activity;

        public LoginResultAdapter(AccountManager session, int bindType, Activity activity) {
            this.session = session;
            this.bindType = bindType;
            this.activity = activity;
        }

        @Override
        public void onFailure() {
            ActivityUtil.runOnUIThread(new AlertDismissRunnable(this));
        }

        @Override
        public void onSuccess(Account loginInfo) {
            ActivityUtil.runOnUIThread(new BindResultRunnable(this, loginInfo));
        }

        /**
         * The adapter passed in is the same adapter whose onSuccess created this task.
         */
        private class BindResultRunnable implements Runnable {

            private final Account loginInfo;
            private final LoginResultAdapter adapter;

            public BindResultRunnable(LoginResultAdapter adapter, Account loginInfo) {
                this.adapter = adapter;
                this.loginInfo = loginInfo;
            }

            @Override
            public void run() {
                int st;
                String key;

                // 更新
                loginInfo.frozen = false;
                // onSuccess must receive a non-null account, because its frozen flag is written
                // just above and would throw NullPointerException otherwise; the store itself is
                // made while holding the session's monitor.
                AccountManager session = this.adapter.session;
                synchronized (session) {
                    session.loginInfo = loginInfo;
                }

                // Example: bindType 3 shows qc_sdk_msg_bind_email_success, while 1, 2 or any other
                // value shows qc_sdk_msg_bind_user_info_success.
                if (this.adapter.bindType == 3) {
                    st = R.string.qc_sdk_msg_bind_email_success;
                    key = "qc_sdk_msg_bind_email_success";
                } else {
                    st = R.string.qc_sdk_msg_bind_user_info_success;
                    key = "qc_sdk_msg_bind_user_info_success";
                }

                String msg = ActivityUtil.getLocalizedString(st, key);
                ActivityUtil.openMsgBox(msg, 2, true, this.adapter.activity);

                // All three flags are false here; the bind success is reported only if this query
                // runs the continuation it is given.
                this.adapter.session.queryAccountInfo(this.adapter.activity, new BindCallbackRunnable(this), false, false, false);
            }

            private class BindCallbackRunnable implements Runnable {

                private final BindResultRunnable bindResult;

                public BindCallbackRunnable(BindResultRunnable bindResult) {
                    this.bindResult = bindResult;
                }

                @Override
                public void run() {
                    // Notification is posted to the UI thread rather than done on whatever thread
                    // the query calls this continuation from.
                    ActivityUtil.runOnUIThread(new BindSuccessRunnable(this));
                }

                private class BindSuccessRunnable implements Runnable{

                    private final BindCallbackRunnable bindCallback;

                    public BindSuccessRunnable(BindCallbackRunnable bindCallback) {
                        this.bindCallback=bindCallback;
                    }

                    @Override
                    public void run() {
                        // loginInfo is read when this runs, so both callbacks get the session's
                        // account at that moment; CallbackRegistry's list is always notified before the
                        // default callback.
                        AccountManager userSession = bindCallback.bindResult.adapter.session;
                        CallbackRegistry.notifyBindAccountSuccess(userSession.toJson(userSession.loginInfo));

                        // The result is used without a null check, so a default callback must be
                        // registered before a bind completes.
                        QCSDKCallback defaultCallback = CallbackRegistry.getDefaultCallback();
                        defaultCallback.onBindAccountSuccess(userSession.toJson(userSession.loginInfo));
                    }
                }
            }
        }

        /**
         * On the failure path nothing is shown and no SDK callback is sent; an activity that is
         * null or not a QCBaseActivity sees no effect.
         */
        private class AlertDismissRunnable implements Runnable {

            private final LoginResultAdapter adapter;

            public AlertDismissRunnable(LoginResultAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void run() {
                Activity act = adapter.activity;
                if (act instanceof QCBaseActivity) {
                    ((QCBaseActivity) act).dismissAlert();
                }
            }
        }
    }

        /**
         * Timeout step of AccountInfoCallback, posted to the UI thread.
         */
        public static class LoginFailureTask implements Runnable {

            /**
             * Source of every flag, the activity and the session that run reads; the task keeps no
             * state of its own.
             */
            private final AccountInfoCallback handler;

            public LoginFailureTask(AccountInfoCallback handler) {
                this.handler = handler;
            }

            /**
             * Runs on whatever thread executes the task; the outcome depends on which of
             * handler.isLogin, handler.showDialog and handler.notifyFailure are set.
             */
            @Override
            public void run() {
                // This branch reads handler.userSession.loginInfo.previousType, so loginInfo must be
                // non-null whenever isLogin and showDialog are both true.
                if (handler.isLogin && handler.showDialog) {
                    String message;
                    Account.AccountType type = handler.userSession.loginInfo.previousType;
                    // Normal and PhoneSMS both show qc_sdk_login_failed with colons removed;
                    // Google, GoogleGame, Facebook, Twitter and Amazon each get their own text,
                    // and any other type falls through to the guest-login error.
                    if (type != Account.AccountType.Normal) {
                        if (type == Account.AccountType.Google) {
                            int st = R.string.qc_sdk_android_login_failed_google;
                            message = ActivityUtil.getLocalizedString(st, "qc_sdk_android_login_failed_google");
                        } else if (type == Account.AccountType.GoogleGame) {
                            int st = R.string.qc_sdk_android_login_failed_google_game;
                            message = ActivityUtil.getLocalizedString(st, "qc_sdk_android_login_failed_google_game");
                        } else if (type == Account.AccountType.Facebook) {
                            int st = R.string.qc_sdk_msg_fb_login_retry;
                            message = ActivityUtil.getLocalizedString(st, "qc_sdk_msg_fb_login_retry");
                        } else if (type == Account.AccountType.Twitter) {
                            int st = R.string.qc_sdk_msg_twitter_login_retry;
                            message = ActivityUtil.getLocalizedString(st, "qc_sdk_msg_twitter_login_retry");
                        } else if (type == Account.AccountType.Amazon) {
                            int st = R.string.qc_sdk_android_msg_amazon_login_retry;
                            message = ActivityUtil.getLocalizedString(st, "qc_sdk_android_msg_amazon_login_retry");
                        } else if (type == Account.AccountType.PhoneSMS) {
                            int st = R.string.qc_sdk_login_failed;
                            // replace removes every full-width and every ASCII colon wherever it
                            // appears in the localized text, not just a trailing one.
                            message = ActivityUtil.getLocalizedString(st, "qc_sdk_login_failed")
                                    .replace("：", "")
                                    .replace(":", "");
                        } else {
                            int st = R.string.qc_sdk_guest_login_error;
                            message = ActivityUtil.getLocalizedString(st, "qc_sdk_guest_login_error");
                        }
                    } else {
                        int st = R.string.qc_sdk_login_failed;
                        message = ActivityUtil.getLocalizedString(st, "qc_sdk_login_failed")
                                .replace("：", "")
                                .replace(":", "");
                    }

                    // The message goes through AccountLogin rather than openMsgBox, and this path
                    // sends no SDK callback.
                    AccountLogin.INSTANCE.showMessage(handler.activity, message, false);
                } else {
                    // Reached when isLogin or showDialog is false; both branches show the same
                    // timeout text and differ only in whether openMsgBox also receives 1.
                    if (handler.isLogin && AppConfig.agreementShown) {
                        int st = R.string.qc_sdk_android_share_time_out;
                        String msg = ActivityUtil.getLocalizedString(st, "qc_sdk_android_share_time_out");
                        ActivityUtil.openMsgBox(msg, 1, handler.activity);
                    } else {
                        int st = R.string.qc_sdk_android_share_time_out;
                        String msg = ActivityUtil.getLocalizedString(st, "qc_sdk_android_share_time_out");
                        ActivityUtil.openMsgBox(msg, handler.activity);
                    }

                    // onLoginFail is never sent when the error message above was shown, only when
                    // isLogin is set and showDialog is not.
                    if (handler.isLogin && handler.notifyFailure) {
                        // Like the bind path, this assumes a default callback is registered.
                        CallbackRegistry.getDefaultCallback().onLoginFail();
                    }
                }
            }
        }
}
