/*
 * Runnable that dismisses the held activity's alert when that activity is a QCBaseActivity, and
 * does nothing for any other activity or null.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;

import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

public class BackTask implements Runnable {
    public final Activity activity;

    public BackTask(GoogleGamesManager manager, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity instanceof QCBaseActivity) {
            ((QCBaseActivity) activity).dismissAlert();
        }
    }
}
