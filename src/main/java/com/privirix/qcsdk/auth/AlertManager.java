/*
 * Keeps one age-verification dialog and its callback in static fields, so every AlertManager
 * instance, including the one from getInstance, works on the same state. showAlert records the
 * caller's activity weakly and stores its callback. It builds a new dialog only when none exists
 * or the old one's activity is finishing or destroyed, and then shows it. The dialog's confirm and
 * disagree handlers clear the static dialog, owner and activity reference before telling the most
 * recent callback, so the next showAlert builds afresh. dismissAlert closes the dialog only while
 * it is showing.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 弹窗控制器
 */
public class AlertManager {

    public static DatePickerDialog owner;
    public static AgeVerDialog alertDialog;
    public static AgeVerDialog.Callback2 alertCallback;
    public static WeakReference<Activity> activityRef = new WeakReference(null);
    public static AlertManager instance;

    public AlertManager() {
    }


    /**
     * 关闭弹框
     */
    public void dismissAlert() {
        // Read as (both non-null) ? isShowing() : false, so a dialog that exists but is hidden is
        // left in place and reused by the next showAlert.
        if (alertDialog != null && alertDialog.dialog != null? alertDialog.dialog.isShowing() : false) {
            Log.i("Alert", "dismiss alert");
            Dialog dialog = alertDialog.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            alertDialog = null;
        }
    }

    /**
     * 打开弹框
     */
    public void showAlert(Activity activity, AgeVerDialog.Callback2 callback) {
        try {
            activityRef = new WeakReference(activity);
            alertCallback = callback;

            // An existing dialog is reused while its activity is alive. Its buttons report to
            // alertCallback, so the latest caller is told.
            if (alertDialog == null || alertDialog.activity.isFinishing() || alertDialog.activity.isDestroyed()) {
                alertDialog = AgeVerDialog.create(activity, callback).bindConfirm(new AgeVerDialog.Callback2() {
                    public void onSuccess(String param) {
                        owner = null;
                        alertDialog = null;
                        activityRef = new WeakReference(null);
                        if (alertCallback != null) {
                            alertCallback.onSuccess(param);
                        }
                    }

                    // Cancel from the confirm binding is ignored; a refusal reaches alertCallback
                    // only through the disagree runnable below.
                    public void onCancel() {
                    }
                }).bindDisagree(new Runnable() {
                    public void run() {
                        owner = null;
                        alertDialog = null;
                        activityRef = new WeakReference(null);
                        if (alertCallback != null) {
                            alertCallback.onCancel();
                        }
                    }
                });
            }
            alertDialog.show();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static AlertManager getInstance() {
        if (instance == null) {
            synchronized (AlertManager.class) {
                if (instance == null) {
                    instance = new AlertManager();
                }
            }
        }
        return instance;
    }
}
