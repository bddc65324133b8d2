/*
 * Handles a date chosen in DatePickerDialog. It stores the raw "yyyy-MM-dd" string as the
 * delegate's birthday and writes the year, month and day into three text views with Chinese unit
 * suffixes. All of these fields are reached through the listener given to the constructor.
 */
package com.privirix.qcsdk.auth;

import android.util.Log;

import java.util.Date;

/**
 * @ClassName DatePickerCallback
 */
public class DatePickerCallback implements DatePickerDialog.OnDateSelectedListener {
    /**
     * When this is null, onDateSelected does nothing.
     */
    public final PlatformListener dialogRef;

    /**
     * The dialog argument is not kept. callback must be a CallbackWrapper, because onDateSelected
     * casts it.
     */
    public DatePickerCallback(AlertManager dialog, PlatformListener callback) {
        dialogRef = callback;
    }

    @Override
    public void onDateSelected(String toTime) {
        if (dialogRef != null) {
            try {
                ((CallbackWrapper) dialogRef).delegate.birthday = toTime;
                Log.i("CardDatePickerDialog", "toTime: " + ((CallbackWrapper) dialogRef).delegate.birthday);
                final Date date = CallbackDispatcher.parseDate(toTime, "yyyy-MM-dd");
                final String year = CallbackDispatcher.formatDate(date, "yyyy");
                final String month = CallbackDispatcher.formatDate(date, "MM");
                // For example, "2001-03-09" yields labels "2001 年", "03 月" and "09 日".
                final String day = CallbackDispatcher.formatDate(date, "dd");
                ((CallbackWrapper) dialogRef).delegate.yearText.setText(year + " 年");
                ((CallbackWrapper) dialogRef).delegate.monthText.setText(month + " 月");
                ((CallbackWrapper) dialogRef).delegate.dayText.setText(day + " 日");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
