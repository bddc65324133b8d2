/*
 * Runs on the UI thread after a failed bind to end the bind screen's waiting state. For
 * BindOhtersActivity it first calls unbindAccount, for PhoneActivity it only hides the progress
 * view, and any other activity is left untouched.
 */
package com.privirix.qcsdk.auth;

import android.view.View;

import com.privirix.qcsdk.abroad.activity.BindOhtersActivity;
import com.privirix.qcsdk.abroad.activity.PhoneActivity;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

public class HideBindViewTask implements Runnable {
    public final AccountBindCallback callback;

    public HideBindViewTask(AccountBindCallback callback) {
        this.callback = callback;
    }

    public void run() {
        QCBaseActivity activity = null;
        if (this.callback.activity instanceof BindOhtersActivity) {
            activity = (BindOhtersActivity) this.callback.activity;
            ((BindOhtersActivity) activity).unbindAccount();
        } else if (this.callback.activity instanceof PhoneActivity) {
            activity = (PhoneActivity) this.callback.activity;
        } else {
            return;
        }
        // The shared static lastAlertTime is reset to 0 before the progress view is hidden.
        QCBaseActivity.lastAlertTime = 0;
        activity.progressView.setVisibility(View.GONE);
    }
}
