/*
 * Runs as the action of the init-flow host-lookup box and posts InitGetCheckVerifiedTask to the UI
 * thread, which holds this task to reach the stored platform, activity and params.
 */
package com.privirix.qcsdk.abroad;

import com.privirix.qcsdk.util.ActivityUtil;

public class InitHostLookupResultTask implements Runnable {
    public final InitHostLookupDialogTask dialogTask;

    public InitHostLookupResultTask(InitHostLookupDialogTask t) {
        this.dialogTask = t;
    }

    @Override
    public void run() {
        ActivityUtil.runOnUIThread(new InitGetCheckVerifiedTask(this));
    }

}
