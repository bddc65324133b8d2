/*
 * Last step of the privacy-flow host-lookup chain: it goes back through the result task, the
 * dialog task and LanguageCallback to call privacyGetCheckVerified with the stored activity and
 * params.
 */
package com.privirix.qcsdk.abroad;

public class PrivacyVerifyTask implements Runnable {
    public final HostLookupResultTask resultTask;

    public PrivacyVerifyTask(HostLookupResultTask t) {
        this.resultTask = t;
    }

    @Override
    public void run() {
        this.resultTask.dialogTask.callback.platform.privacyGetCheckVerified(this.resultTask.dialogTask.callback.activity, this.resultTask.dialogTask.callback.params);
    }

}
