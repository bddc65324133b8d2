/*
 * ActionCallback whose run and onCancel do nothing; the BillingManager argument is not kept.
 */
package com.privirix.qcsdk.auth;

public class NoOpTask implements ActionCallback {
    public NoOpTask(BillingManager billingManager) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void run() {
    }
}
