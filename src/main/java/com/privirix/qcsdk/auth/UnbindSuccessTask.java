package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.view.View;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.BindOhtersActivity;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.abroad.activity.UnBindPhoneActivity;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Runs after an account unbind succeeds. It resets or hides the calling screen's loading state,
 * shows the success message, then queries account info again.
 */
public class UnbindSuccessTask implements Runnable {

    public final AccountUnbindCallback task;

    public UnbindSuccessTask(AccountUnbindCallback callback) {
        task = callback;
    }

    @Override
    public void run() {
        if (task.activity instanceof BindOhtersActivity) {
            ((BindOhtersActivity) this.task.activity).resetState();
        } else if (task.activity instanceof UnBindPhoneActivity) {
            // Resets the static lastAlertTime before the loading view is hidden.
            QCBaseActivity.lastAlertTime = 0L;
            ((UnBindPhoneActivity) this.task.activity).progressView.setVisibility(View.GONE);
        }
        // The alert is dismissed through the UI thread, for any QCBaseActivity, before the message
        // below, which is posted after it.
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (task.activity instanceof QCBaseActivity) {
                    ((QCBaseActivity) task.activity).dismissAlert();
                }
            }
        });
        String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_unbind_account_success, "qc_sdk_unbind_account_success");
        AccountLogin.INSTANCE.showMessageWithFlags(this.task.activity, msg, true, true);

        // When the query's Runnable runs, only the phone-unbind screen is closed, with
        // Activity.RESULT_OK. The isFinishing check keeps an activity that is already finishing
        // from being finished again.
        task.owner.queryAccountInfo(task.activity, new Runnable() {
            @Override
            public void run() {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (task.activity instanceof UnBindPhoneActivity) {
                            if (!task.activity.isFinishing()) {
                                task.activity.setResult(Activity.RESULT_OK);
                                ActivityUtil.finish(task.activity);
                            }
                        }
                    }
                });
            }
        }, false, false, false);
    }
}
