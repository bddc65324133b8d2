/*
 * Carries the platform, a remaining attempt count and an activity for activation reporting; run
 * only hops to the UI thread, where ActivateReportStep either retries with a smaller count or
 * gives up.
 */
package com.privirix.qcsdk.abroad;

import android.app.Activity;

import com.privirix.qcsdk.util.ActivityUtil;

public class ActivateReportTask implements Runnable {
    public final QCPlatformEx platform;
    /**
     * Above zero, ActivateReportStep retries with one less (2 → reportActivateData with 1); zero
     * or below reports through AppConfig instead.
     */
    public final int count;
    public final Activity activity;

    public ActivateReportTask(QCPlatformEx p, int c, Activity a) {
        this.platform = p;
        this.count = c;
        this.activity = a;
    }

    @Override
    public void run() {
        ActivityUtil.runOnUIThread(new ActivateReportStep(this));
    }

}
