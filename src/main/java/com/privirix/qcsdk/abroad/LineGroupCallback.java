/*
 * Keeps the activity for the LINE group request. Only a non-null result posts OpenLineGroupTask to
 * the UI thread; null does nothing.
 */
package com.privirix.qcsdk.abroad;

import android.app.Activity;

import com.privirix.qcsdk.auth.ResultCallback;
import com.privirix.qcsdk.util.ActivityUtil;

public class LineGroupCallback implements ResultCallback {
    public final Activity activity;

    public LineGroupCallback(QCPlatformEx qcPlatformEx, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object resultString) {
        if (resultString != null) {
            ActivityUtil.runOnUIThread(new OpenLineGroupTask(this));
        }
    }
}
