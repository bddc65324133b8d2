/*
 * Builds a dialog of wheel pickers bounded by a start and an end moment, and reports the picked
 * moment as a string. The constructor parses the range and the start value, clamps the start into
 * the range, inflates the layout and wires the listeners. resetPickers fills every wheel from
 * calendar, and updateDays rebuilds the day wheel from the shared selected and range fields.
 * Confirm formats calendar in the current mode's pattern, dismisses the dialog and tells the
 * listener.
 */
package com.privirix.qcsdk.auth;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.PickerView;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Wheel date picker dialog. The range and the start are given as "yyyy-MM-dd HH:mm" (the start
 * may be "yyyy-MM-dd"); the pick is handed on as "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" when the
 * time wheels are shown.
 */
public class DatePickerDialog {
    /**
     * Called once per confirm click, after the dialog is dismissed, with the formatted pick.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(String time);
    }

    /**
     * YMD shows year, month and day; YMDHM also shows hour and minute.
     */
    public enum PickerMode {
        YMD,
        YMDHM
    }

    public Dialog dialog;
    public TextView titleText;
    public TextView confirmText;
    public TextView cancelText;
    public TextView yearText;
    public TextView monthText;
    public TextView dayText;
    public View timeLayout;

    public PickerView yearPicker;
    public PickerView monthPicker;
    public PickerView dayPicker;
    public PickerView hourPicker;
    public PickerView minutePicker;

    public ArrayList<String> yearList = new ArrayList<>();
    public ArrayList<String> monthList = new ArrayList<>();
    public ArrayList<String> dayList = new ArrayList<>();
    public ArrayList<String> hourList = new ArrayList<>();
    public ArrayList<String> minuteList = new ArrayList<>();

    /**
     * The moment the wheels show; the listeners write each picked field into it.
     */
    public Calendar calendar = Calendar.getInstance();
    /**
     * These mirror calendar; resetPickers reloads them from it and updateDays reads them.
     */
    public int selectedYear;
    /**
     * 1-based, as the month wheel shows it.
     */
    public int selectedMonth;
    public int selectedDay;
    /**
     * Range bounds as year, 1-based month and day. The time of day of start and end is used only
     * by the clamp in the constructor.
     */
    public int minYear;
    public int minMonth;
    public int minDay;
    public int maxYear;
    public int maxMonth;
    public int maxDay;

    /**
     * YMD until setPickerMode changes it; confirm reads it to choose the output pattern.
     */
    public PickerMode pickerMode = PickerMode.YMD;
    public final OnDateSelectedListener listener;

    /**
     * gravity places the dialog window, e.g. 17 (center) or 80 (bottom).
     */
    public DatePickerDialog(Activity activity, OnDateSelectedListener listener, int gravity, String start, String end, String initial) {
        this.listener = listener;
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(parseTime(start));
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(parseTime(end));
        minYear = startCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so March reads 2 and is stored as 3, matching the 1-based
        // month wheel.
        minMonth = startCalendar.get(Calendar.MONTH) + 1;
        minDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        maxYear = endCalendar.get(Calendar.YEAR);
        maxMonth = endCalendar.get(Calendar.MONTH) + 1;
        maxDay = endCalendar.get(Calendar.DAY_OF_MONTH);

        // The start value is kept inside the range.
        Date initialTime = parseTime(initial);
        calendar.setTime(initialTime);
        // before and after compare full instants, so an initial value one minute after end becomes
        // end, time of day included.
        if (calendar.before(startCalendar)) {
            calendar.setTime(startCalendar.getTime());
        } else if (calendar.after(endCalendar)) {
            calendar.setTime(endCalendar.getTime());
        }
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null root because setContentView attaches the view next.
        View view = activity.getLayoutInflater().inflate(R.layout.qc_dialog_date_picker, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(gravity);
            // Full width and content height; gravity decides where the window sits.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        titleText = view.findViewById(R.id.tv_title);
        confirmText = view.findViewById(R.id.tv_confirm);
        cancelText = view.findViewById(R.id.tv_cancel);
        cancelText.setText(ActivityUtil.getLocalizedString(R.string.qc_sdk_cancel, "qc_sdk_cancel"));
        yearText = view.findViewById(R.id.tv_year);
        monthText = view.findViewById(R.id.tv_month);
        dayText = view.findViewById(R.id.tv_day);
        timeLayout = view.findViewById(R.id.layout_time);
        yearPicker = view.findViewById(R.id.year_pv);
        monthPicker = view.findViewById(R.id.month_pv);
        dayPicker = view.findViewById(R.id.day_pv);
        hourPicker = view.findViewById(R.id.hour_pv);
        minutePicker = view.findViewById(R.id.minute_pv);

        // Each listener holds this dialog, through which it reaches the shared picker state.
        yearPicker.setValueChangeListener(new YearChangeListener(this));
        monthPicker.setValueChangeListener(new MonthChangeListener(this));
        dayPicker.setOnSelectListener(new DayPickerListener(this));
        hourPicker.setOnSelectListener(new HourPickerListener(this));
        minutePicker.setOnSelectListener(new MinutePickerListener(this));

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a calendar at 9:05 gives text ending in " 09:05" in YMDHM mode, and
                // no time part in YMD mode.
                String format = pickerMode == PickerMode.YMD ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
                String time = CallbackDispatcher.formatDate(calendar.getTime(), format);
                // Dismissed before the listener is called, so even a listener that throws leaves
                // the dialog closed.
                dialog.dismiss();
                if (DatePickerDialog.this.listener != null) {
                    DatePickerDialog.this.listener.onDateSelected(time);
                }
            }
        });
        // Applies the default YMD mode so the time wheels start hidden; a later setPickerMode call
        // can show them.
        setPickerMode(pickerMode);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm", or a bare "yyyy-MM-dd" as the start of that day.
     */
    public static Date parseTime(String time) {
        // Length decides the pattern. The 10-character "yyyy-MM-dd" form takes the date pattern,
        // anything longer takes the time pattern, and null takes the date pattern.
        Date date = CallbackDispatcher.parseDate(time, time != null && time.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
        // A null parse result falls back to the current time, so a bad start or range value still
        // yields a working dialog.
        return date != null ? date : new Date();
    }

    public void setPickerMode(PickerMode mode) {
        pickerMode = mode;
        // GONE hides the hour and minute wheels and removes their space; confirm then drops the
        // time part too.
        timeLayout.setVisibility(mode == PickerMode.YMD ? View.GONE : View.VISIBLE);
    }

    public void show() {
        dialog.show();
        // The wheels are filled once the dialog is up.
        ActivityUtil.runOnUIThread(new PickerResetRunnable(this));
    }

    public String formatValue(int value) {
        // Locale.US keeps ASCII digits in any locale. 7 gives "07", so wheel labels match the
        // strings passed to setSelected.
        return String.format(Locale.US, "%02d", value);
    }

    /**
     * A short fade on the wheel that was just rebuilt.
     */
    public void animateScroll(long duration, PickerView view) {
        // Alpha goes from 1 to 0.3 and back to 1 over duration milliseconds.
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0.3f, 1f).setDuration(duration).start();
    }

    /**
     * Rebuilds the day wheel for the selected year and month: from minDay in the first month of
     * the range, up to maxDay in its last month.
     */
    public static void updateDays(DatePickerDialog picker) {
        // For example, with a range starting on day 15 of a month, picking that year and month
        // lists 15 upward; any other month starts at 1.
        int first = (picker.selectedYear == picker.minYear && picker.selectedMonth == picker.minMonth) ? picker.minDay : 1;
        int last = (picker.selectedYear == picker.maxYear && picker.selectedMonth == picker.maxMonth)
                ? picker.maxDay : picker.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        picker.dayList.clear();
        for (int i = first; i <= last; i++) {
            picker.dayList.add(picker.formatValue(i));
        }
        picker.dayPicker.setData(picker.dayList);
        picker.dayPicker.setSelected(picker.formatValue(picker.selectedDay));
        picker.animateScroll(200L, picker.dayPicker);
    }

    /**
     * Runs after the month wheel was rebuilt for a new year.
     */
    public static void initPickers(DatePickerDialog picker) {
        // Only rebuilds the day wheel; the year and month wheels are left as they are.
        updateDays(picker);
    }

    /**
     * Fills every wheel from calendar and selects its values.
     */
    public void resetPickers() {
        // Re-read from calendar, so any change to calendar before this call shows up on every
        // wheel.
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        yearList.clear();
        for (int i = minYear; i <= maxYear; i++) {
            yearList.add(String.valueOf(i));
        }
        yearPicker.setData(yearList);
        yearPicker.setSelected(String.valueOf(selectedYear));

        monthList.clear();
        // Months are cut only in the edge years. With minMonth 3, the first year lists "03" to
        // "12", while middle years list all twelve.
        int firstMonth = selectedYear == minYear ? minMonth : 1;
        int lastMonth = selectedYear == maxYear ? maxMonth : 12;
        for (int i = firstMonth; i <= lastMonth; i++) {
            monthList.add(formatValue(i));
        }
        monthPicker.setData(monthList);
        monthPicker.setSelected(formatValue(selectedMonth));

        // Comes after the month wheel, since updateDays reads the selectedYear and selectedMonth
        // set above.
        updateDays(this);

        hourList.clear();
        for (int i = 0; i <= 23; i++) {
            hourList.add(formatValue(i));
        }
        hourPicker.setData(hourList);
        // Hour and minute wheels use full 0–23 and 0–59 lists and select calendar's own time.
        hourPicker.setSelected(formatValue(calendar.get(Calendar.HOUR_OF_DAY)));

        minuteList.clear();
        for (int i = 0; i <= 59; i++) {
            minuteList.add(formatValue(i));
        }
        minutePicker.setData(minuteList);
        minutePicker.setSelected(formatValue(calendar.get(Calendar.MINUTE)));
    }
}
