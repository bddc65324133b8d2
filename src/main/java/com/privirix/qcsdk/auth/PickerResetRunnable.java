/*
 * Calls resetPickers on its dialog when run, so the reset can be posted as a Runnable.
 */
package com.privirix.qcsdk.auth;

public class PickerResetRunnable implements Runnable {
    public final DatePickerDialog owner;

    public PickerResetRunnable(DatePickerDialog dialog) {
        owner = dialog;
    }

    @Override
    public void run() {
        owner.resetPickers();
    }
}
