/*
 * Runs on the UI thread after a failed unbind. It hides the progress view when the activity is a
 * BindOhtersActivity or an UnBindPhoneActivity, and leaves any other activity as it is.
 */
package com.privirix.qcsdk.auth;

import android.view.View;

import com.privirix.qcsdk.abroad.activity.BindOhtersActivity;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.abroad.activity.UnBindPhoneActivity;

public class HideUnbindViewTask implements Runnable {
    public final AccountUnbindCallback callback;

    public HideUnbindViewTask(AccountUnbindCallback callback) {
        this.callback = callback;
    }

    public void run() {
        QCBaseActivity activity = null;
        if (this.callback.activity instanceof BindOhtersActivity) {
            activity = (BindOhtersActivity) this.callback.activity;
        } else if (!(this.callback.activity instanceof UnBindPhoneActivity)) {
            return;
        } else {
            activity = (UnBindPhoneActivity) this.callback.activity;
        }
        // For either screen, the shared static lastAlertTime is also reset to 0.
        QCBaseActivity.lastAlertTime = 0;
        activity.progressView.setVisibility(View.GONE);
    }
}
