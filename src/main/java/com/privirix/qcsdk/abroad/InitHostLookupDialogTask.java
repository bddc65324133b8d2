/*
 * Init-flow counterpart of HostLookupDialogTask, used after InitPrivacyLanguageCallback gets a
 * null result. It shows the host-lookup network-error message box in that callback's activity,
 * with InitHostLookupResultTask as the action, so the flow resumes at initGetCheckVerified.
 */
package com.privirix.qcsdk.abroad;

import com.privirix.qcsdk.util.ActivityUtil;

public class InitHostLookupDialogTask implements Runnable {
    public final InitPrivacyLanguageCallback callback;

    public InitHostLookupDialogTask(InitPrivacyLanguageCallback c) {
        this.callback = c;
    }

    @Override
    public void run() {
        ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup"), ActivityUtil.DialogAction.NetError, false, this.callback.activity, new InitHostLookupResultTask(this));
    }

}
