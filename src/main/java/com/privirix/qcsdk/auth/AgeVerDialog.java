/*
 * Builds a modal birthday-entry dialog and checks the date the user enters. create inflates the
 * layout on a running activity and records the default display size in ScreenSize. It then wires
 * three date fields so that each opens a year-month-day picker held by AlertManager. bindConfirm
 * and bindDisagree attach the two button actions and return this so the calls can be chained, and
 * show must come last because it sets the content view and sizes the window. The confirm action
 * accepts only a non-empty birthday that is not after today, then dismisses the dialog and passes
 * the birthday on.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.QCPlatformEx;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class AgeVerDialog {
    /**
     * onSuccess receives the birthday string that passed the check in bindConfirm, and create
     * calls onCancel when it cannot build a dialog.
     */
    public interface Callback2 {
        void onSuccess(String birthday);

        void onCancel();
    }

    /**
     * Screen size of the default display, recorded by create.
     */
    public static class ScreenSize {
        /**
         * These fields are static and shared by every dialog, and each call to create overwrites
         * width and height.
         */
        public static ScreenSize instance;
        public static int width;
        public static int height;

        public static ScreenSize getInstance() {
            if (instance == null) {
                instance = new ScreenSize();
            }
            return instance;
        }
    }

    public Dialog dialog;

    public TextView yearText;
    public TextView monthText;
    public TextView dayText;
    public Button confirmButton;
    public Button disagreeButton;
    public View view;
    public Activity activity;
    /**
     * Stays null until something assigns it. showDatePicker uses it as the picker's starting date,
     * and the confirm action parses it with the pattern yyyy-MM-dd.
     */
    public String birthday = null;
    /**
     * Today's date as captured once when bindConfirm runs, not at click time; currentMonth is
     * 1-based.
     */
    public int currentYear;
    public int currentMonth;
    public int currentDay;


    /**
     * Returns null after calling onCancel when the activity is null or inflation yields no view,
     * so callers must check the result before chaining.
     */
    public static AgeVerDialog create(Activity activity, Callback2 callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return null;
        }
        // A finishing activity is replaced by the game's main activity only if that one exists and
        // is not finishing. Otherwise the finishing activity is kept, and show later logs an error
        // instead of displaying.
        if (activity.isFinishing()) {
            Activity mainActivity = QCPlatformEx.getInstance().getGameMainActivity();
            if (mainActivity != null && !mainActivity.isFinishing()) {
                activity = mainActivity;
            }
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.qc_age_ver_dialog, null);
        if (view == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return null;
        }
        TextView titleText = view.findViewById(R.id.alert_title);
        TextView contentText = view.findViewById(R.id.content_text);
        Dialog dialog = new Dialog(activity);
        ScreenSize.getInstance();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics with the default display's size in pixels, which is then copied into the
        // static ScreenSize fields.
        wm.getDefaultDisplay().getMetrics(metrics);
        ScreenSize.width = metrics.widthPixels;
        ScreenSize.height = metrics.heightPixels;

        AgeVerDialog instance = new AgeVerDialog();
        instance.dialog = dialog;
        instance.view = view;
        instance.activity = activity;
        // Must run after view is assigned, because it looks up the child views from it.
        instance.bindWayButtons(activity);
        return instance;
    }

    /**
     * All three date fields open the same picker. The year, month and day text views are only
     * looked up here and not written.
     */
    public AgeVerDialog bindWayButtons(Activity activity){
        yearText =  this.view.findViewById(R.id.tv_year);
        monthText =  this.view.findViewById(R.id.tv_month);
        dayText =  this.view.findViewById(R.id.tv_day);
        this.view.findViewById(R.id.spWay1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(AgeVerDialog.this, activity);
            }
        });
        this.view.findViewById(R.id.spWay2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(AgeVerDialog.this, activity);
            }
        });
        this.view.findViewById(R.id.spWay3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(AgeVerDialog.this, activity);
            }
        });
        return this;
    }

    /**
     * With no birthday chosen yet, the picker starts at 1980-01-01. The selectable range runs from
     * 1900-01-01 00:00 to the current time. The activity, held weakly, and the picker are stored
     * in static AlertManager fields, so only the latest picker is tracked.
     */
    public static void showDatePicker(AgeVerDialog owner, Activity activity) {
        AlertManager instance = AlertManager.getInstance();
        String defaultDate = owner.birthday;
        if (defaultDate == null) {
            defaultDate = "1980-01-01";
        }
        // The wrapper is given this dialog so the picked result can be routed back to it.
        CallbackWrapper pickListener = new CallbackWrapper(owner);
        AlertManager.activityRef = new WeakReference<>(activity);
        (AlertManager.owner = new DatePickerDialog(activity, new DatePickerCallback(instance, pickListener), 80,
                "1900-01-01 00:00", CallbackDispatcher.formatCurrentTime("yyyy-MM-dd HH:mm"), defaultDate))
                .setPickerMode(DatePickerDialog.PickerMode.YMD);
        // The labels are set on the picker after it is built and before it is shown.
        AlertManager.owner.titleText.setText("選択生年月日");
        AlertManager.owner.confirmText.setText("確認");
        AlertManager.owner.show();
    }

    /**
     * If the layout has no confirm button, this does nothing and still returns this for chaining.
     */
    public AgeVerDialog bindConfirm(Callback2 callback) {
        confirmButton =  this.view.findViewById(R.id.btn_confirm);
        if (confirmButton == null) {
            return this;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTime(Calendar.getInstance().getTime());
        currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to compare it with the picker's MM value.
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DAY_OF_MONTH);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty birthday shows a toast and keeps the dialog open.
                if(TextUtils.isEmpty(birthday)){
                    ActivityUtil.showToast("正しい生年月日を入力してください。");
                    return;
                }

                Date date = CallbackDispatcher.parseDate(birthday, "yyyy-MM-dd");
                String pickerYear = CallbackDispatcher.formatDate(date, "yyyy");
                String pickerMonth = CallbackDispatcher.formatDate(date, "MM");
                String pickerDay = CallbackDispatcher.formatDate(date, "dd");

                // A date is rejected if its year is later than this year, or if it is this year
                // with a later month, or if it is this year and month with a later day. For
                // example, when currentMonth is 5 and currentDay is 10, a pick of month 5, day 11
                // in the current year fails the day test, while month 4, day 30 passes.
                if(Integer.parseInt(pickerYear) > currentYear){
                    ActivityUtil.showToast("本日までの日付をご入力ください。");
                    return;
                }else if(Integer.parseInt(pickerYear) == currentYear ) {
                    if(Integer.parseInt(pickerMonth) > currentMonth){
                        ActivityUtil.showToast("本日までの日付をご入力ください。");
                        return;
                    }
                } if(Integer.parseInt(pickerYear) == currentYear &&
                        Integer.parseInt(pickerMonth) == currentMonth) {
                    if(Integer.parseInt(pickerDay) > currentDay){
                        ActivityUtil.showToast("本日までの日付をご入力ください。");
                        return;
                    }
                }
                // The dialog is dismissed before the callback runs, so the callback starts with
                // the dialog already closed.
                dialog.dismiss();
                if (callback != null) {
                    callback.onSuccess(birthday);
                }
            }
        });
        return this;
    }

    /**
     * The disagree button cancels the dialog, then runs r if r is not null. With no such button in
     * the layout, nothing is bound.
     */
    public AgeVerDialog bindDisagree(Runnable r) {
        disagreeButton = this.view.findViewById(R.id.btn_disagree);
        if (disagreeButton == null) {
            return this;
        }
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if(r != null){
                    r.run();
                }
            }
        });
        return this;
    }


    /**
     * Nothing is shown while the activity is finishing or destroyed. The dialog is made
     * non-cancelable and immune to outside touches, so only the bound buttons close it.
     */
    public void show() {
        dialog.setContentView(this.view);
        boolean showward = !activity.isFinishing() && !activity.isDestroyed();
        if (showward) {
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            Display display = this.activity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            double displayWidth = display.getWidth();
            double displayHeight = display.getHeight();
            // The width is 60% of the display in landscape and 86% in portrait. For example, a
            // 2400x1080 display gives 1440 pixels.
            lp.width = (int) (displayWidth > displayHeight ? (display.getWidth() * 0.6) : (display.getWidth() * 0.86));
            this.dialog.getWindow().setAttributes(lp);
            // Replaces the window's default background with a transparent one, so that only the
            // inflated layout is drawn.
            this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            Log.e("QCAgeVerDialog", "QCAgeVer Dialog show err: activity is not running");
        }
    }
}
