package com.privirix.qcsdk.auth;

import android.os.Handler;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.util.ActivityUtil;

public class RelogAfterExitTask implements Runnable {
	public final ShowRepayDialogTask showRepayTask;

	public RelogAfterExitTask(ShowRepayDialogTask showRepayTask) {
		this.showRepayTask = showRepayTask;
	}

	@Override
	public void run() {
		// Order matters: the session is logged out and every activity finished before login
		// restarts. The no-argument Handler binds to the calling thread's Looper, so run() needs a
		// thread that has one.
		AccountManager.INSTANCE.logout(false);
		ActivityUtil.finishAll();

		QCPlatform.getInstance().login(null);
		// Give the new login flow a moment before touching the UI again
		new Handler().postDelayed(new LoginRestartUiTask(this), 250);
	}
}
