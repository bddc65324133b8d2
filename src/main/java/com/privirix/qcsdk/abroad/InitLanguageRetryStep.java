package com.privirix.qcsdk.abroad;

import com.privirix.qcsdk.util.ActivityUtil;

public class InitLanguageRetryStep implements Runnable {
    public final InitLanguageFailTask dialogTask;

    public InitLanguageRetryStep(InitLanguageFailTask t) {
        this.dialogTask = t;
    }

    @Override
    public void run() {
        // Posts the language config step to the UI thread rather than calling it inline.
        ActivityUtil.runOnUIThread(new InitLanguageRetryTask(this));
    }

}
