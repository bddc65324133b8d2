/*
 * Posted to the UI thread by LoginResponseHandler when the reply lacks a data object. It dismisses
 * the handler activity's alert if that is a QCBaseActivity.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

public class BaseActivityTask implements Runnable {
    public final LoginResponseHandler handler;

    public BaseActivityTask(LoginResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Activity activity = handler.activity;
        if (activity instanceof QCBaseActivity) {
            ((QCBaseActivity) activity).dismissAlert();
        }
    }
}
