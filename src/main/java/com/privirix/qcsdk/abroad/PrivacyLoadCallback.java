/*
 * Receives the result of the privacy-flow language config load. It sets the shared HttpClient
 * timeout to 3500 and closes the loading dialog in the stored activity. On the UI thread it then
 * continues with PrivacyConfigTask for a non-null result, or PrivacyLoadFailTask for null.
 */
package com.privirix.qcsdk.abroad;

import android.app.Activity;

import com.privirix.qcsdk.auth.HttpClient;
import com.privirix.qcsdk.auth.ResultCallback;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONObject;

public class PrivacyLoadCallback implements ResultCallback {
    public final QCPlatformEx platform;
    public final Activity activity;
    public final JSONObject params;

    public PrivacyLoadCallback(QCPlatformEx p, Activity a, JSONObject pm) {
        this.platform = p;
        this.activity = a;
        this.params = pm;
    }

    @Override
    public void onResult(Object result) {
        HttpClient.timeoutMillis = 3500;
        QCPlatformEx.getInstance().dismissLoadingDialog(this.activity);
        // Both branches run after the dialog is closed, so neither one needs to dismiss it.
        ActivityUtil.runOnUIThread(result != null ? new PrivacyConfigTask(this) : new PrivacyLoadFailTask(this));
    }

}
