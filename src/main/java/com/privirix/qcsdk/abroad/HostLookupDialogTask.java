/*
 * Shows the network-error message box with the localized host-lookup text in the
 * LanguageCallback's activity. Its action is a HostLookupResultTask, which leads on to
 * privacyGetCheckVerified.
 */
package com.privirix.qcsdk.abroad;

import com.privirix.qcsdk.util.ActivityUtil;

public class HostLookupDialogTask implements Runnable {
    public final LanguageCallback callback;

    public HostLookupDialogTask(LanguageCallback c) {
        this.callback = c;
    }

    @Override
    public void run() {
        ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup"), ActivityUtil.DialogAction.NetError, false, this.callback.activity, new HostLookupResultTask(this));
    }

}
