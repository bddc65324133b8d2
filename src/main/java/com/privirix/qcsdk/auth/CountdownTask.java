/*
 * Starts a ResendTimer countdown: stores the seconds, enables the bound button only when they are
 * zero or less, and posts the first TickTask.
 */
package com.privirix.qcsdk.auth;

import android.os.Handler;

public class CountdownTask implements Runnable {
    public final ResendTimer timer;
    public final String text;
    public final int seconds;

    public CountdownTask(ResendTimer timer, int seconds, String text) {
        this.timer = timer;
        this.seconds = seconds;
        this.text = text;
    }

    @Override
    public void run() {
        if (this.timer.button != null) {
            this.timer.button.setEnabled(this.seconds <= 0);
        }
        this.timer.remainingSeconds = this.seconds;
        // Every later tick reuses this Handler, bound to the running thread's looper.
        Handler handler = new Handler();
        handler.post(new TickTask(this, handler));
    }
}
