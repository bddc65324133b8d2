/*
 * Opens AppConfig.lineGroupUrl with a VIEW intent from the activity held by LineGroupCallback, or
 * shows a toast when the URL is null or empty. It runs on the UI thread after the LINE group
 * request returns a non-null result.
 */
package com.privirix.qcsdk.abroad;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.util.ActivityUtil;

public class OpenLineGroupTask implements Runnable {
    public final LineGroupCallback lineGroupCallback;

    public OpenLineGroupTask(LineGroupCallback lineGroupCallback) {
        this.lineGroupCallback = lineGroupCallback;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(AppConfig.lineGroupUrl)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(AppConfig.lineGroupUrl));
            this.lineGroupCallback.activity.startActivity(intent);
            // The return keeps the toast for the empty-URL case only.
            return;
        }
        ActivityUtil.showToast("Group url of LINE is empty!");
    }
}
