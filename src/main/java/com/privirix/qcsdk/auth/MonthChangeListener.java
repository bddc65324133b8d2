/*
 * Updates a DatePickerDialog when its month wheel changes. It sets the selected month and the
 * calendar, resets the day to 1, or to minDay at the minimum year and month, then rebuilds the
 * days through updateDays.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.abroad.activity.PickerView;

import java.util.Calendar;

/**
 * Handles month wheel changes. value is the 1-based month, while the calendar stores it 0-based.
 */
public class MonthChangeListener implements PickerView.ValueChangeListener {

    public final DatePickerDialog dialog;

    public MonthChangeListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChanged(String value) {
        this.dialog.selectedMonth = Integer.parseInt(value);
        this.dialog.calendar.set(Calendar.MONTH, Integer.parseInt(value) - 1);
        if (this.dialog.selectedYear != this.dialog.minYear || this.dialog.selectedMonth != this.dialog.minMonth) {
            // The day is set before the calendar is next read, so a previous day such as 31 does
            // not roll over into the following month when a shorter month is chosen.
            this.dialog.calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            this.dialog.calendar.set(Calendar.DAY_OF_MONTH, this.dialog.minDay);
        }
        this.dialog.selectedDay = this.dialog.calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.updateDays(dialog);
    }
}
