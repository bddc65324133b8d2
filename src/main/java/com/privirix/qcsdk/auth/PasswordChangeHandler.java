/*
 * Runs after a password change succeeds. It first posts a dismissal of the activity's alert and
 * then picks a follow-up. In mode 3, or when there is no primary account, it queues a
 * DelayedDialogTask with the success text and a runnable that finishes the activity. Otherwise it
 * opens a message box with the success-and-relogin string.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

public class PasswordChangeHandler implements SuccessHandler {

    public final Activity activity;
    public final int mode;
    public final AccountManager session;

    public PasswordChangeHandler(AccountManager accountSession, Activity activity, int mode) {
        this.session = accountSession;
        this.activity = activity;
        this.mode = mode;
    }

    public void handle() {
        // Queued before the follow-up so that the dismissal is requested first.
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof QCBaseActivity) {
                    ((QCBaseActivity) activity).dismissAlert();
                }
            }
        });
        // Mode 3 takes the finish path whatever the account state is.
        if (mode == 3) {
            ActivityUtil.runOnUIThread(new DelayedDialogTask(AccountLogin.INSTANCE, activity,
                    ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_change_password_success,
                            "qc_sdk_msg_change_password_success"), true, new Runnable() {
                @Override
                public void run() {
                    // Finishing the activity is left to this runnable, which is handed to the
                    // dialog task together with the message.
                    ActivityUtil.finish(activity);
                }
            }));
        } else if (session.getPrimaryType() != Account.AccountType.None) {
            // openMsgBox receives 1 and the activity along with the text; this path does not
            // finish the activity.
            ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(
                    R.string.qc_sdk_android_msg_change_password_success_and_relogin,
                    "qc_sdk_android_msg_change_password_success_and_relogin"), 1, activity);
        } else {
            ActivityUtil.runOnUIThread(new DelayedDialogTask(AccountLogin.INSTANCE, activity,
                    ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_change_password_success,
                            "qc_sdk_msg_change_password_success"), true, new Runnable() {
                @Override
                public void run() {
                    ActivityUtil.finish(activity);
                }
            }));
        }
    }
}
