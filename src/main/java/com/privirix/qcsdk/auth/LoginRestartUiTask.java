/*
 * Runs after the re-login delay, walks RelogAfterExitTask → ShowRepayDialogTask → callback to
 * reach the activity, and runs OpenUrlTask on that activity's UI thread.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

public class LoginRestartUiTask implements Runnable {

	public final RelogAfterExitTask relogTask;

	public LoginRestartUiTask(RelogAfterExitTask relogTask) {
		this.relogTask = relogTask;
	}

	@Override
	public void run() {
		Activity activity = relogTask.showRepayTask.callback.activity;
		activity.runOnUiThread(new OpenUrlTask(this));
	}
}
