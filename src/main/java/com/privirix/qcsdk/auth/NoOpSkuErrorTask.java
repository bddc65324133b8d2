/*
 * An ActionCallback whose run does nothing. Its onCancel posts state code 5, "get SkuDetail
 * error", to CallbackDispatcher on the UI thread. The BillingManager argument is not kept.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.util.ActivityUtil;

/**
 * @ClassName NoOpSkuErrorTask
 */
public class NoOpSkuErrorTask implements ActionCallback {
    public NoOpSkuErrorTask(BillingManager manager) {
    }

    @Override
    public void onCancel() {
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                CallbackDispatcher.notifyGoogleState(5, "get SkuDetail error");
            }
        });
    }

    @Override
    public void run() {

    }
}
