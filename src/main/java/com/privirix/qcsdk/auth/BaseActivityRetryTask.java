/*
 * Posted to the UI thread by LoginResponseHandler when the reply has no login type. It dismisses
 * the alert of the handler's activity if that is a QCBaseActivity.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

public class BaseActivityRetryTask implements Runnable {
    public final LoginResponseHandler handler;

    public BaseActivityRetryTask(LoginResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Activity activity = this.handler.activity;
        if (activity instanceof QCBaseActivity) {
            ((QCBaseActivity) activity).dismissAlert();
        }
    }
}
