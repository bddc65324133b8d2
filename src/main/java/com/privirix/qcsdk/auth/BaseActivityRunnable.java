/*
 * Dismisses the alert on the activity held by a bind-success handler's callback, run on the UI
 * thread after a bind succeeds.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

public class BaseActivityRunnable implements Runnable {
    public final BindSuccessHandler handler;

    public BaseActivityRunnable(final BindSuccessHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        final Activity activity = this.handler.accountBindCallback.activity;
        // Activities that are not QCBaseActivity instances are left as they are.
        if (activity instanceof QCBaseActivity) {
            ((QCBaseActivity)activity).dismissAlert();
        }
    }
}
