package com.privirix.qcsdk.abroad.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of the date picker. It shows a list of texts and reports the text that the user
 * scrolls to the middle; a value set in code is not reported.
 */
public class PickerView extends NumberPicker {
    /**
     * Told the picked text of the day, hour and minute wheels.
     */
    public interface OnSelectListener {
        void onValueSelected(String value);
    }

    /**
     * Told the picked text of the year and month wheels, which rebuild the wheels after them.
     */
    public interface ValueChangeListener {
        void onValueChanged(String value);
    }

    public ArrayList<String> dataList = new ArrayList<>();
    public OnSelectListener selectListener = null;
    public ValueChangeListener valueChangeListener = null;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The texts are only scrolled, never typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal < 0 || newVal >= dataList.size()) {
                    return;
                }
                String value = dataList.get(newVal);
                if (selectListener != null) {
                    selectListener.onValueSelected(value);
                }
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(value);
                }
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void setValueChangeListener(ValueChangeListener listener) {
        valueChangeListener = listener;
    }

    /**
     * Replaces the texts. The list is copied, so the caller may clear and refill its own list.
     */
    public void setData(List<String> data) {
        dataList = new ArrayList<>(data);
        // The old texts go first, so a shorter list never stands against the old range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(dataList.size() - 1);
        setDisplayedValues(dataList.toArray(new String[0]));
        setWrapSelectorWheel(false);
    }

    /**
     * Moves the wheel to the given text; a text that is not in the list leaves it where it is.
     */
    public void setSelected(String value) {
        int index = dataList.indexOf(value);
        if (index >= 0) {
            setValue(index);
        }
    }
}
