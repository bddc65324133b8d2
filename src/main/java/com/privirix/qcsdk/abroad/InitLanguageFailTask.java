package com.privirix.qcsdk.abroad;

import com.privirix.qcsdk.util.ActivityUtil;

public class InitLanguageFailTask implements Runnable {
    public final InitLanguageCallback callback;

    public InitLanguageFailTask(InitLanguageCallback c) {
        this.callback = c;
    }

    @Override
    public void run() {
        // InitLanguageRetryStep goes to the box as its runnable; that chain ends in
        // initLanguageConfig.
        ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup"), ActivityUtil.DialogAction.NetError, false, this.callback.activity, new InitLanguageRetryStep(this));
    }

}
