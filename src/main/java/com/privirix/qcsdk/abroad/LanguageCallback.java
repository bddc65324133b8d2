/*
 * Receives the result of the language load that precedes the privacy flow, after setting the
 * static HttpClient timeout to 3500. On the UI thread, a non-null result goes on to
 * LanguageSwitchTask; null opens the host-lookup error box through HostLookupDialogTask.
 */
package com.privirix.qcsdk.abroad;

import android.app.Activity;

import com.privirix.qcsdk.auth.HttpClient;
import com.privirix.qcsdk.auth.ResultCallback;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONObject;

public class LanguageCallback implements ResultCallback {
    public final QCPlatformEx platform;
    public final Activity activity;
    public final JSONObject params;

    public LanguageCallback(QCPlatformEx p, Activity a, JSONObject pm) {
        this.platform = p;
        this.activity = a;
        this.params = pm;
    }

    @Override
    public void onResult(Object result) {
        HttpClient.timeoutMillis = 3500;
        ActivityUtil.runOnUIThread(result != null ? new LanguageSwitchTask(this) : new HostLookupDialogTask(this));
    }

}
