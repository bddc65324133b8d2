/*
 * Holds resend-button countdown state; the two shared static instances keep independent countdowns
 * that survive rebinding to a new Button.
 */
package com.privirix.qcsdk.auth;

import android.widget.Button;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.Locale;

public final class ResendTimer {
    public Button button;
    public int remainingSeconds = 0;

    public static ResendTimer primary = new ResendTimer();
    public static ResendTimer secondary = new ResendTimer();

    public void startCountdown(String defText, int seconds) {
        ActivityUtil.runOnUIThread(new CountdownTask(this, seconds, defText));
    }

    /**
     * Rebinds the button on each call; while seconds remain it is disabled and shows the resend
     * text with the count, e.g. text(5), otherwise it is enabled with the given text.
     */
    public void updateButton(Button button, String text) {
        this.button = button;
        if (null == this.button)
            return;

        if (remainingSeconds <= 0) {
            button.setEnabled(true);

        } else {
            button.setEnabled(false);
            text = String.format(Locale.getDefault(), "%s(%d)", ActivityUtil.getLocalizedString(R.string.qc_sdk_code_resend, "qc_sdk_code_resend"), remainingSeconds);
        }

        button.setText(text);
    }
}
