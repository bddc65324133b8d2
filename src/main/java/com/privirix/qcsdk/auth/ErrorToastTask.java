/*
 * Shows the generic Facebook login error toast on the current screen. It first closes the alert
 * held by a QCBaseActivity, then reapplies the stored app language if the language was ever
 * switched, so the localized text is read in that language.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

public class ErrorToastTask implements Runnable {
    public ErrorToastTask(FacebookManager.Listener listener) {
    }

    @Override
    public void run() {
        Activity activity = ActivityUtil.getCurrentActivity();
        if (activity instanceof QCBaseActivity) {
            ((QCBaseActivity) activity).dismissAlert();
        }

        //如果有切换过语言，提示前重新应用App的语言设置
        String cur = PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", "");
        // An empty or absent qc_language_change preference skips the reapply.
        if (!TextUtils.isEmpty(cur)) {
            AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
        }

        ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_unknown_err_msg, "qc_sdk_msg_fb_login_unknown_err_msg"));
    }
}
