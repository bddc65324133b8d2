/*
 * Last step of the init-flow host-lookup chain: it goes back through the result task, the dialog
 * task and InitPrivacyLanguageCallback to call initGetCheckVerified with the stored activity and
 * params.
 */
package com.privirix.qcsdk.abroad;

public class InitGetCheckVerifiedTask implements Runnable {
    public final InitHostLookupResultTask resultTask;

    public InitGetCheckVerifiedTask(InitHostLookupResultTask t) {
        this.resultTask = t;
    }

    @Override
    public void run() {
        this.resultTask.dialogTask.callback.platform.initGetCheckVerified(this.resultTask.dialogTask.callback.activity, this.resultTask.dialogTask.callback.params);
    }

}
