/*
 * Wraps a full-screen, non-cancelable AlertDialog built from the qc_alert_dialog layout. It shows
 * a title or a success or warning icon, a message, and up to two buttons. Callers create it with
 * createDialog or createStatusDialog, optionally set buttons, then call show. Buttons must be set
 * before show, because show adds a default close button unless setCancelButton was called. A new
 * dialog is stored as the alert of its QCBaseActivity, and dismissing it returns that activity to
 * full-screen mode.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.QCPlatformEx;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

public class QCAlertDialog {
    public AlertDialog dialog;
    public Activity activity;
    public View contentView;
    public Button confirmButton, cancelButton;
    public boolean needsCloseButton = true;

    public static QCAlertDialog createDialog(Activity activity, String title, String message) {
        return createDialog(activity, title, message, false, false, true);
    }

    /**
     * Returns null for a null activity or a failed inflate. When the given activity is finishing,
     * the game main activity is used instead if it is still running. Otherwise the finishing
     * activity is kept, and show will refuse to display.
     */
    public static QCAlertDialog createDialog(final Activity activity, String title, String message, boolean isSuccess, boolean showStatus, boolean centerContent) {
        Activity realActivity;
        View view;
        if (activity == null)
            return null;

        realActivity = activity;
        if (activity.isFinishing()) {
            Activity mainActivity = QCPlatformEx.getInstance().getGameMainActivity();
            if (mainActivity != null && !mainActivity.isFinishing())
                realActivity = mainActivity;
        }

        view = realActivity.getLayoutInflater().inflate(R.layout.qc_alert_dialog, null);
        if (view == null)
            return null;

        ImageView image = view.findViewById(R.id.alert_image);
        TextView alertText = view.findViewById(R.id.alert_title);
        // With showStatus set, the title is hidden even when given. Without it, an empty or null
        // title hides the title view and clears its text.
        if (showStatus) { // 展示状态图标：成功或者警告
            int resId = isSuccess ? R.drawable.qc_img_toast_ok : R.drawable.qc_img_toast_waring;
            image.setImageResource(resId);
            image.setVisibility(View.VISIBLE);
            alertText.setVisibility(View.GONE);
        } else { // 展示标题
            image.setVisibility(View.GONE);
            if (TextUtils.isEmpty(title))
                alertText.setVisibility(View.GONE);
            else
                alertText.setVisibility(View.VISIBLE);

            alertText.setText(TextUtils.isEmpty(title) ? "" : title);
        }
        TextView text = view.findViewById(R.id.content_text);
        text.setGravity(centerContent ? Gravity.CENTER : Gravity.LEFT);
        // A null or empty message shows as empty text, but the raw value is still logged, so a
        // null message logs as null.
        text.setText(TextUtils.isEmpty(message) ? "" : message);

        Log.i("Alert", String.valueOf(message));

        // The builder gets no content; the inflated view is attached in show.
        AlertDialog.Builder builder = new AlertDialog.Builder(realActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Back presses and outside touches do not close the dialog, so a button or a dismiss call
        // must close it.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        final Activity ownerActivity = realActivity;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ActivityUtil.fullScreenMode(ownerActivity);
            }
        });

        QCAlertDialog result = new QCAlertDialog();
        result.dialog = dialog;
        result.contentView = view;
        result.activity = realActivity;
        if (realActivity instanceof QCBaseActivity) {
            QCBaseActivity baseActivity = (QCBaseActivity) realActivity;
            // The activity's own monitor guards its alert field, and the new dialog replaces any
            // alert stored earlier.
            synchronized (baseActivity) {
                Log.i("BaseActivity", "addAlertDialog " + result.toString());
                baseActivity.alert = result;
            }
        }
        return result;
    }

    public static QCAlertDialog createStatusDialog(Activity activity, String message, boolean isSuccess) {
        return createDialog(activity, "", message, isSuccess, true, true);
    }

    /**
     * Sets the cancel label, falling back to the localized qc_sdk_cancel text, and runs action
     * after cancel(), which also fires the dismiss listener. Returns this unchanged when the
     * layout lacks btn_disagree.
     */
    public QCAlertDialog setCancelButton(String text, final Runnable action) {
        cancelButton = contentView.findViewById(R.id.btn_disagree);
        if (cancelButton == null)
            return this;
        cancelButton.setText(TextUtils.isEmpty(text) ? ActivityUtil.getLocalizedString(R.string.qc_sdk_cancel, "qc_sdk_cancel") : text);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (action != null)
                    action.run();
            }
        });
        // Marks the dialog as two-button, so show keeps this button visible and adds no close
        // button.
        needsCloseButton = false;
        return this;
    }

    public void show() {
        // With no buttons set, show adds a green close button that only dismisses, and hides
        // btn_disagree. With only setConfirmButton called, that button keeps its label and action
        // but still turns green.
        if (needsCloseButton) {
            if (confirmButton == null) {
                setConfirmButton(ActivityUtil.getLocalizedString(R.string.qc_sdk_close, "qc_sdk_close"), null);
            }
            if (confirmButton != null)
                confirmButton.setBackgroundResource(R.drawable.qc_drawable_dialog_green_btn);
            cancelButton = contentView.findViewById(R.id.btn_disagree);
            if (cancelButton != null)
                cancelButton.setVisibility(View.GONE);
        }
        // Showing on a finishing or destroyed activity is skipped and only logged.
        boolean validActivity = !activity.isFinishing() && !activity.isDestroyed();
        if (validActivity) {
            dialog.show();
            // The content view is set after show, because AlertDialog installs its own layout when
            // first shown and would replace a view set earlier.
            dialog.setContentView(contentView);
            try {
                Window window = this.dialog.getWindow();
                if (window != null) {
                    int color = ActivityUtil.getColor(R.color.qc_color_bg_half_dark_transparent);
                    ColorDrawable dr = new ColorDrawable(color);
                    window.setBackgroundDrawable(dr);
                    // From Android 9 the window extends into display cutouts, and the status and
                    // navigation bars are hidden in sticky immersive mode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        window.setAttributes(lp);
                        View v = window.getDecorView();
                        int visibility = v.getSystemUiVisibility();
                        visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        v.setSystemUiVisibility(visibility);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            Log.e("QCAlertDialog", "QCAlert Dialog show err: activity is not running");
    }

    /**
     * Sets the confirm label, falling back to the localized qc_sdk_confirm text, and runs action
     * after dismiss(). Returns this unchanged when btn_confirm is missing.
     */
    public QCAlertDialog setConfirmButton(String text, final Runnable action) {
        confirmButton = contentView.findViewById(R.id.btn_confirm);
        if (confirmButton == null)
            return this;
        confirmButton.setText(TextUtils.isEmpty(text) ? ActivityUtil.getLocalizedString(R.string.qc_sdk_confirm, "qc_sdk_confirm") : text);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (action != null)
                    action.run();
            }
        });
        return this;
    }
}
