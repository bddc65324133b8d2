/*
 * Takes a day chosen in a PickerView and stores it in the dialog, both as selectedDay and as the
 * calendar's day of month.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.abroad.activity.PickerView;

import java.util.Calendar;

public class DayPickerListener implements PickerView.OnSelectListener
{
    public final DatePickerDialog dialog;

    public DayPickerListener(DatePickerDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onValueSelected(String val) {
        // Integer.parseInt throws NumberFormatException if the picked value is not a plain decimal
        // number.
        dialog.selectedDay = Integer.parseInt(val);
        this.dialog.calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(val));
    }
}
