/*
 * Brings the init config result back to the UI thread. Any result, including null, is wrapped with
 * this callback's platform, autoLogin flag and activity into a LoginInitTask, which decides
 * between success, failure and auto login.
 */
package com.privirix.qcsdk.abroad;

import android.app.Activity;

import com.privirix.qcsdk.auth.ResultCallback;
import com.privirix.qcsdk.util.ActivityUtil;

public class LoginInitCallback implements ResultCallback {
    public final QCPlatformEx platform;
    public final boolean autoLogin;
    public final Activity activity;

    public LoginInitCallback(QCPlatformEx p, boolean a, Activity x) {
        this.platform = p;
        this.autoLogin = a;
        this.activity = x;
    }

    @Override
    public void onResult(Object result) {
        ActivityUtil.runOnUIThread(new LoginInitTask(this, result));
    }

}
