/*
 * Retries the init language config load by calling initLanguageConfig again, with the activity and
 * params reached through InitLanguageRetryStep's dialog task and its callback.
 */
package com.privirix.qcsdk.abroad;

public class InitLanguageRetryTask implements Runnable {
    public final InitLanguageRetryStep step;

    public InitLanguageRetryTask(InitLanguageRetryStep s) {
        this.step = s;
    }

    @Override
    public void run() {
        this.step.dialogTask.callback.platform.initLanguageConfig(this.step.dialogTask.callback.activity, this.step.dialogTask.callback.params);
    }

}
