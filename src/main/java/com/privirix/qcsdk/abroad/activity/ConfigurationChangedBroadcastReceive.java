/*
 * On any broadcast it touches the AlertManager singleton, then posts a DialogDismissTask through
 * ActivityUtil to run on the UI thread.
 */
package com.privirix.qcsdk.abroad.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privirix.qcsdk.auth.AlertManager;
import com.privirix.qcsdk.auth.DialogDismissTask;
import com.privirix.qcsdk.util.ActivityUtil;

public class ConfigurationChangedBroadcastReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlertManager.getInstance();
        ActivityUtil.runOnUIThread(new DialogDismissTask());
    }
}
