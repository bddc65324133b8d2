/*
 * One countdown step: queues a UI refresh, then, while seconds remain, decrements them and reposts
 * itself one second later.
 */
package com.privirix.qcsdk.auth;

import android.os.Handler;

import com.privirix.qcsdk.util.ActivityUtil;

public class TickTask implements Runnable {
    public final CountdownTask countdown;
    public final Handler handler;

    public TickTask(CountdownTask countdownTask, Handler handler) {
        this.countdown = countdownTask;
        this.handler = handler;
    }

    @Override
    public void run() {
        ActivityUtil.runOnUIThread(new UiUpdateTask(this));

        // With 3 seconds, runs at 0, 1 and 2 s bring it to 2, 1 and 0, and the run at 3 s stops
        // the chain.
        if (this.countdown.timer.remainingSeconds > 0) {
            this.countdown.timer.remainingSeconds --;
            this.handler.postDelayed(this, 1000L /* 1 sec */);
        }
    }
}
