/*
 * Shows a two-button alert with the given title and message on the callback's activity: a repay
 * button and a customer-service button. The confirm button runs RelogAfterExitTask, which logs
 * out, calls finishAll and starts a new login. The cancel button runs RelaunchLoginTask. Each
 * receives this task so it can reach the callback.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONObject;

public class ShowRepayDialogTask implements Runnable {
    public final LoginResultCallback callback;
    public final LoginResultCallback outer;
    public final String title;
    public final String message;
    public final JSONObject data;

    public ShowRepayDialogTask(LoginResultCallback callback, String title, String message, JSONObject data) {
        this.callback = callback;
        // outer always refers to the same object as callback.
        this.outer = callback;
        this.title = title;
        this.message = message;
        this.data = data;
    }

    @Override
    public void run() {
        // Outside the login flow, any open alert is dismissed first. The current activity is
        // preferred, and the callback's activity is used only when the current one is not a
        // QCBaseActivity.
        if (!this.callback.loginFlow) {
            Activity currentActivity = ActivityUtil.getCurrentActivity();
            if(currentActivity instanceof QCBaseActivity){
                ((QCBaseActivity)currentActivity).dismissAlert();
            }else if(this.callback.activity instanceof QCBaseActivity) {
                ((QCBaseActivity)this.callback.activity).dismissAlert();
            }
        }

        String confirmText = ActivityUtil.getLocalizedString(R.string.qc_sdk_go_repay, "qc_sdk_go_repay");
        String cancelText = ActivityUtil.getLocalizedString(R.string.qc_sdk_chart_service, "qc_sdk_chart_service");

        QCAlertDialog.createDialog(this.callback.activity, title, message)
                .setConfirmButton(confirmText, new RelogAfterExitTask(this))
                .setCancelButton(cancelText, new RelaunchLoginTask(this))
                .show();
    }
}
