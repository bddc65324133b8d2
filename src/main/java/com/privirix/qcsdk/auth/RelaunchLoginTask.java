/*
 * Logs out, finishes all activities and starts a fresh login, then after 250 ms queues
 * PostSupportChatTask to open support chat.
 */
package com.privirix.qcsdk.auth;

import android.os.Handler;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.util.ActivityUtil;

public class RelaunchLoginTask implements Runnable {
    public final ShowRepayDialogTask outer;

    public RelaunchLoginTask(ShowRepayDialogTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        AccountManager.INSTANCE.logout(false);
        ActivityUtil.finishAll();
        QCPlatform.getInstance().login(null);
        // new Handler() binds to the calling thread's looper, so run must be called on a thread
        // that has one.
        new Handler().postDelayed(new PostSupportChatTask(this), 250L);
    }
}
