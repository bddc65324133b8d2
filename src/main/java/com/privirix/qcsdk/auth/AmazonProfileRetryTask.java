/*
 * Runs on the UI thread after an Amazon profile fetch fails. It dismisses the listener's alert
 * when the activity is a QCBaseActivity, then shows a toast asking the user to log in again.
 */
package com.privirix.qcsdk.auth;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

public class AmazonProfileRetryTask implements Runnable {
    public final AmazonProfileListener owner;

    public AmazonProfileRetryTask(AmazonProfileListener amazonProfileListener) {
        this.owner = amazonProfileListener;
    }

    public void run() {
        if (this.owner.activity instanceof QCBaseActivity) {
            ((QCBaseActivity) this.owner.activity).dismissAlert();
        }
        // When the qc_language_change preference is non-empty, the stored app language is
        // reapplied before the toast text is looked up.
        if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", ""))) {
            AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
        }
        ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry"));
    }
}
