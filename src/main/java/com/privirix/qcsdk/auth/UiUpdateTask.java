/*
 * Refreshes the timer's currently bound button with the countdown's default text through
 * ResendTimer.updateButton.
 */
package com.privirix.qcsdk.auth;

public class UiUpdateTask implements Runnable {
    public final TickTask tick;

    public UiUpdateTask(TickTask tickTask) {
        this.tick = tickTask;
    }

    @Override
    public void run() {
        this.tick.countdown.timer.updateButton(this.tick.countdown.timer.button, this.tick.countdown.text);
    }
}
