package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.view.View;

import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.abroad.activity.RegisterActivity;

public class RegisterResetTask implements Runnable {
    public final AccountLogin.ResultCallback holder;

    /**
     * Holds the register state rather than an activity, so run() acts on whatever activity it holds
     * at that time.
     */
    public RegisterResetTask(AccountLogin.ResultCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        Activity ac = holder.activity;
        // A RegisterActivity gets both branches: the progress view is hidden, then its alert is
        // dismissed.
        if (ac instanceof RegisterActivity) {
            QCBaseActivity.lastAlertTime = 0;
            ((RegisterActivity) ac).progressView.setVisibility(View.GONE);
        }

        ac = holder.activity;
        if (ac instanceof QCBaseActivity) {
            ((QCBaseActivity) ac).dismissAlert();
        }
    }
}
