/*
 * Receives the result of the init-time language config load. It resets the request timeout, closes
 * the platform's loading dialog in the stored activity, then continues on the UI thread:
 * InitLanguageConfigTask for a non-null result, InitLanguageFailTask for null.
 */
package com.privirix.qcsdk.abroad;

import android.app.Activity;

import com.privirix.qcsdk.auth.HttpClient;
import com.privirix.qcsdk.auth.ResultCallback;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONObject;

public class InitLanguageCallback implements ResultCallback {
    public final QCPlatformEx platform;
    public final Activity activity;
    public final JSONObject params;

    public InitLanguageCallback(QCPlatformEx p, Activity a, JSONObject pm) {
        this.platform = p;
        this.activity = a;
        this.params = pm;
    }

    @Override
    public void onResult(Object result) {
        // The field is static, so the value 3500 is shared by every HttpClient user, not only this
        // flow.
        HttpClient.timeoutMillis = 3500;
        QCPlatformEx.getInstance().dismissLoadingDialog(this.activity);
        // The dialog is dismissed before either branch runs, so both success and failure paths
        // start with it closed.
        ActivityUtil.runOnUIThread(result != null ? new InitLanguageConfigTask(this) : new InitLanguageFailTask(this));
    }

}
