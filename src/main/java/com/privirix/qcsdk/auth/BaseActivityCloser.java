/*
 * Runnable that dismisses the alert of the captured activity when run, but only if that activity
 * is a QCBaseActivity.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

public class BaseActivityCloser implements Runnable {
    public final Activity activity;

    public BaseActivityCloser(GoogleLoginManager manager, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity instanceof QCBaseActivity) {
            ((QCBaseActivity) activity).dismissAlert();
        }
    }
}
