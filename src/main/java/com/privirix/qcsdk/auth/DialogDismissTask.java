/*
 * Closes the dialogs tracked in AlertManager's static fields and clears those fields, starting
 * with the owner dialog and then the alert dialog. After dismissing the alert, it asks
 * AlertManager to show an alert again on the remembered activity with the stored callback. This
 * re-show is skipped when that activity is gone, finishing or destroyed.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

/**
 * @ClassName DialogDismissTask
 */
public class DialogDismissTask implements Runnable {
    @Override
    public void run() {
        if (AlertManager.owner != null) {
            if (AlertManager.owner.dialog != null ? AlertManager.owner.dialog.isShowing() : false) {
                if (AlertManager.owner.dialog != null) {
                    AlertManager.owner.dialog.dismiss();
                }
                // The owner is cleared only when its dialog was showing; an owner whose dialog is
                // hidden stays set.
                AlertManager.owner = null;
            }
        }
        if (AlertManager.alertDialog != null ? AlertManager.alertDialog.dialog != null ? AlertManager.alertDialog.dialog.isShowing() : false : false) {
            AgeVerDialog alertDialog = AlertManager.alertDialog;
            Log.i("Alert", "dismiss alert");
            Dialog dialog = alertDialog.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            // The alert field is cleared before the re-show, so the old dialog is no longer
            // referenced.
            AlertManager.alertDialog = null;
            if (AlertManager.activityRef == null) {
                return;
            }
            Activity activity = AlertManager.activityRef.get();
            if (activity == null ? true : (activity.isFinishing() || activity.isDestroyed() ? true : false)) {
                return;
            }
            // This is reached only after a showing alert was dismissed and the activity is still
            // live.
            AlertManager.getInstance().showAlert(activity, AlertManager.alertCallback);
        }
    }
}
