/*
 * Runs after an account bind succeeds: it resets the bound activity's progress UI, shows a
 * localized success message, then asks the owning AccountManager to query account info again. The
 * query receives a BindSuccessPoster, which later moves to the UI thread to pass the login info to
 * the registered callback. Every step reads the activity, account and manager through this
 * handler's accountBindCallback.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.view.View;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.BindOhtersActivity;
import com.privirix.qcsdk.abroad.activity.PhoneActivity;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

public class BindSuccessHandler implements Runnable {
    public final AccountBindCallback accountBindCallback;

    public BindSuccessHandler(final AccountBindCallback accountBindCallback) {
        this.accountBindCallback = accountBindCallback;
    }

    @Override
    public void run() {
        final Activity activity = this.accountBindCallback.activity;
        // BindOhtersActivity refreshes its bind state with the bound account's session and region
        // before unbindAccount runs. Both branches then reset lastAlertTime and hide the progress
        // view.
        if (activity instanceof BindOhtersActivity) {
            ((BindOhtersActivity)activity).refreshBindState(true, this.accountBindCallback.account.sessionId, this.accountBindCallback.account.region);
            ((BindOhtersActivity)activity).unbindAccount();
            QCBaseActivity.lastAlertTime = 0L;
            ((BindOhtersActivity)activity).progressView.setVisibility(View.GONE);
        }
        else if (activity instanceof PhoneActivity) {
            QCBaseActivity.lastAlertTime = 0L;
            ((PhoneActivity)activity).progressView.setVisibility(View.GONE);
        }
        final String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_bind_user_info_success, "qc_sdk_msg_bind_user_info_success");
        // PhoneActivity gets a message box. Other activities have their alert dismissed on the UI
        // thread and then get the message through AccountLogin, posted after the dismissal.
        if (this.accountBindCallback.activity instanceof PhoneActivity) {
            ActivityUtil.openMsgBox(msg, 2, true, this.accountBindCallback.activity);
        }
        else {
            ActivityUtil.runOnUIThread(new BaseActivityRunnable(this));
            AccountLogin.INSTANCE.showMessageWithFlags(this.accountBindCallback.activity, msg, true, true);
        }
        // Requested after the message is shown; the poster passed here is what leads to the
        // success callback.
        this.accountBindCallback.owner.queryAccountInfo(this.accountBindCallback.activity, new BindSuccessPoster(this), false, false, false);
    }
}
