/*
 * Handed by BindSuccessHandler to queryAccountInfo; when run, it posts a
 * BindSuccessCallbackRunnable so the success report happens on the UI thread.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.util.ActivityUtil;

public class BindSuccessPoster implements Runnable {
    public final BindSuccessHandler handler;

    public BindSuccessPoster(final BindSuccessHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ActivityUtil.runOnUIThread(new BindSuccessCallbackRunnable(this));
    }
}
