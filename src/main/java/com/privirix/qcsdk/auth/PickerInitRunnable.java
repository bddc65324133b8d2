/*
 * Calls DatePickerDialog.initPickers on its dialog when run, so the call can be posted as a
 * Runnable.
 */
package com.privirix.qcsdk.auth;

public class PickerInitRunnable implements Runnable {
    public final DatePickerDialog owner;

    public PickerInitRunnable(DatePickerDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void run() {
        DatePickerDialog.initPickers(owner);
    }
}
