/*
 * Action attached to the host-lookup message box; when run, it posts PrivacyVerifyTask to the UI
 * thread, which reaches back through this task for the platform, activity and params.
 */
package com.privirix.qcsdk.abroad;

import com.privirix.qcsdk.util.ActivityUtil;

public class HostLookupResultTask implements Runnable {
    public final HostLookupDialogTask dialogTask;

    public HostLookupResultTask(HostLookupDialogTask t) {
        this.dialogTask = t;
    }

    @Override
    public void run() {
        ActivityUtil.runOnUIThread(new PrivacyVerifyTask(this));
    }

}
