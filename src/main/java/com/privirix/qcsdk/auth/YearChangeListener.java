/*
 * Updates a DatePickerDialog when its year wheel changes. The month list is rebuilt for the chosen
 * year: minMonth to 12 in minYear, 1 to maxMonth in maxYear, otherwise 1 to 12. A month outside
 * the new list is replaced by its first entry. The day then resets to 1, or to minDay at the
 * minimum year and month, and the month wheel is reselected and scrolled, with a
 * PickerInitRunnable posted 90 ms later.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.abroad.activity.PickerView;

import java.util.Calendar;

public class YearChangeListener implements PickerView.ValueChangeListener {

    public final DatePickerDialog dialog;

    public YearChangeListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChanged(String value) {
        this.dialog.selectedYear = Integer.parseInt(value);
        this.dialog.calendar.set(Calendar.YEAR, Integer.parseInt(value));
        DatePickerDialog picker = this.dialog;
        picker.monthList.clear();
        int nowYear = this.dialog.calendar.get(Calendar.YEAR);
        // When minYear equals maxYear, this branch wins, so the list runs from minMonth to 12 and
        // maxMonth is not applied.
        if (nowYear == this.dialog.minYear) {
            for (int i = this.dialog.minMonth; i <= 12; i++) {
                picker.monthList.add(picker.formatValue(i));
            }
        } else if (nowYear == this.dialog.maxYear) {
            for (int i = 1; i <= this.dialog.maxMonth; i++) {
                picker.monthList.add(picker.formatValue(i));
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                picker.monthList.add(picker.formatValue(i));
            }
        }
        picker.monthPicker.setData(picker.monthList);
        if ((this.dialog.selectedYear == this.dialog.maxYear || this.dialog.selectedYear == this.dialog.minYear) && this.dialog.monthList.size() > 0) {
            // Example: with maxMonth 3, moving from month 6 to maxYear finds 6 missing from the
            // list, so the calendar month becomes the list's first entry, 1.
            if (!this.dialog.monthList.contains(picker.formatValue(this.dialog.selectedMonth))) {
                this.dialog.calendar.set(Calendar.MONTH, Integer.parseInt(this.dialog.monthList.get(0)) - 1);
                picker.monthPicker.setSelected(this.dialog.monthList.get(0));
            }
        }
        // selectedMonth is re-read from the calendar so it matches any month replaced above before
        // the day rule is applied.
        picker.selectedMonth = picker.calendar.get(Calendar.MONTH) + 1;
        if (picker.selectedYear != picker.minYear || picker.selectedMonth != picker.minMonth) {
            picker.calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            picker.calendar.set(Calendar.DAY_OF_MONTH, picker.minDay);
        }
        picker.selectedDay = picker.calendar.get(Calendar.DAY_OF_MONTH);
        picker.monthPicker.setSelected(picker.formatValue(picker.selectedMonth));
        picker.animateScroll(200L, picker.monthPicker);
        picker.monthPicker.postDelayed(new PickerInitRunnable(picker), 90L);
    }
}
