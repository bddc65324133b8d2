/*
 * Finishes SDK init on the UI thread from the init request's result. Null clears the platform's
 * initConfigData and reports initFail. Otherwise initConfigData is set, the default callback gets
 * initSuccess, and with autoLogin a login may start right after it. That login follows
 * AppConfig.autoLoginType, or is a guest login in guest mode 2, but only when the cached last
 * account type allows it.
 */
package com.privirix.qcsdk.abroad;

import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.auth.Account;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.auth.CallbackDispatcher;
import com.privirix.qcsdk.auth.CallbackRegistry;

public class LoginInitTask implements Runnable {
    public final LoginInitCallback callback;
    public final Object result;

    public LoginInitTask(LoginInitCallback c, Object r) {
        this.callback = c;
        this.result = r;
    }

    @Override
    public void run() {
        if (this.result != null) {
            Log.i("QcPlat", "QCPlatformEx initSuccess");
            this.callback.platform.initConfigData = true;
            // The guest-mode branch below is reached with autoLogin only when autoLoginType is
            // empty, so a configured type always takes priority.
            if (this.callback.autoLogin && !TextUtils.isEmpty(AppConfig.autoLoginType)) {
                // Account type cached from the last login; null means nothing was cached.
                String type = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type");
                // first_start_app is stored as "1" before the type check, so it is written even
                // when no auto login follows.
                CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.ProtocolCache", "first_start_app", String.valueOf(1));
                // Auto login only when no other account type was used last time
                if (type == null || type.equals("none") || type.equals("guest") || type.equals("account") || type.equals("google") || type.equals("google_game") || type.equals("facebook") || type.equals("twitter") || type.equals("amazon") || type.equals("sms")) {
                    // initDone is set and initSuccess sent before the login starts. The return
                    // after the login keeps initSuccess from being sent a second time below.
                    AppConfig.initDone = true;
                    CallbackRegistry.getDefaultCallback().initSuccess();
                    // Unlisted autoLoginType values fall back to a guest login; "privirix" maps to
                    // Normal.
                    if ("privirix".equals(AppConfig.autoLoginType)) {
                        AccountManager.INSTANCE.loginWithType(this.callback.activity, Account.AccountType.Normal, true);
                    } else if ("google".equals(AppConfig.autoLoginType)) {
                        AccountManager.INSTANCE.loginWithType(this.callback.activity, Account.AccountType.Google, true);
                    } else if ("google_game".equals(AppConfig.autoLoginType)) {
                        AccountManager.INSTANCE.loginWithType(this.callback.activity, Account.AccountType.GoogleGame, true);
                    } else if ("facebook".equals(AppConfig.autoLoginType)) {
                        AccountManager.INSTANCE.loginWithType(this.callback.activity, Account.AccountType.Facebook, true);
                    } else if ("twitter".equals(AppConfig.autoLoginType)) {
                        AccountManager.INSTANCE.loginWithType(this.callback.activity, Account.AccountType.Twitter, true);
                    } else if ("amazon".equals(AppConfig.autoLoginType)) {
                        AccountManager.INSTANCE.loginWithType(this.callback.activity, Account.AccountType.Amazon, true);
                    } else if ("sms".equals(AppConfig.autoLoginType)) {
                        AccountManager.INSTANCE.loginWithType(this.callback.activity, Account.AccountType.PhoneSMS, true);
                    } else {
                        AccountManager.INSTANCE.loginWithType(this.callback.activity, Account.AccountType.Guest, true);
                    }
                    return;
                }
            } else if (this.callback.autoLogin && AppConfig.guestSwitch && AppConfig.guestMode == 2) {
                String type = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type");
                CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.ProtocolCache", "first_start_app", String.valueOf(1));
                if (type == null || type.equals("none") || type.equals("guest")) {
                    AppConfig.initDone = true;
                    CallbackRegistry.getDefaultCallback().initSuccess();
                    AccountManager.INSTANCE.loginWithType(this.callback.activity, Account.AccountType.Guest, true);
                    return;
                }
            }
            // Reached with a non-null result when no auto login started, such as autoLogin false
            // or a cached type outside the accepted list; AppConfig.initDone is not set on this
            // path.
            CallbackRegistry.getDefaultCallback().initSuccess();
        } else {
            Log.i("QcPlat", "QCPlatformEx initFail");
            // Cleared so the platform records that the config data did not load.
            this.callback.platform.initConfigData = false;
            CallbackRegistry.getDefaultCallback().initFail();
        }
    }

}
