/*
 * Posts OpenSupportChatTask to the UI thread of the activity three outer links up, after
 * RelaunchLoginTask's delay ends.
 */
package com.privirix.qcsdk.auth;

public class PostSupportChatTask implements Runnable {
    public final RelaunchLoginTask outer;

    public PostSupportChatTask(RelaunchLoginTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.outer.outer.activity.runOnUiThread(new OpenSupportChatTask(this));
    }
}
