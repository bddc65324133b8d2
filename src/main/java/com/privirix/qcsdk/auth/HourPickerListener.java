/*
 * Takes an hour chosen in a PickerView and writes it into the dialog's calendar.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.abroad.activity.PickerView;

import java.util.Calendar;

public class HourPickerListener implements PickerView.OnSelectListener {
    public final DatePickerDialog dialog;

    public HourPickerListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueSelected(String val) {
        // HOUR_OF_DAY counts on a 24-hour clock, so "14" sets 2 PM; unlike the day listener, no
        // separate field is kept.
        this.dialog.calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(val));
    }
}
