package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.abroad.activity.PickerView;

import java.util.Calendar;

/**
 * Writes the picked minute into the owner's calendar. The picker text must parse as an integer or
 * onValueSelected throws.
 */
public class MinutePickerListener implements PickerView.OnSelectListener {
    public final DatePickerDialog owner;

    public MinutePickerListener(DatePickerDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onValueSelected(String str) {
        owner.calendar.set(Calendar.MINUTE, Integer.parseInt(str));
    }
}
