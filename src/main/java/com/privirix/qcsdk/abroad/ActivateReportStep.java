package com.privirix.qcsdk.abroad;

import android.util.Log;

import com.privirix.qcsdk.auth.AppConfig;

public class ActivateReportStep implements Runnable {
    public final ActivateReportTask task;

    public ActivateReportStep(ActivateReportTask t) {
        this.task = t;
    }

    @Override
    public void run() {
        // Retry with one attempt less until the count runs out, then report directly
        int count = this.task.count - 1;
        // The check uses the original count: count 1 passes 0 on, while count 0 or below sends the
        // final report.
        if (this.task.count > 0) {
            this.task.platform.reportActivateData(this.task.activity, count);
        } else {
            Log.i("QcPlat", "final start reportActivateData");
            AppConfig.reportActivation(null, 3);
        }
    }
}
