package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.abroad.activity.PickerView;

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
        // 12 is Calendar.MINUTE
        owner.calendar.set(12, Integer.parseInt(str));
    }
}
