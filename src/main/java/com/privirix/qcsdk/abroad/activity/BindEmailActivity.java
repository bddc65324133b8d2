/*
 * Binds an email to the logged-in account in two steps: a verification code is requested for the
 * typed email, then the email and code are submitted. The request goes through
 * CallbackDispatcher.sendVerifyCode with the email and the session token from AccountManager. The
 * submit builds an Account copied from the session's loginInfo and passes it to
 * AccountLogin.INSTANCE.bindAccount. Both handlers use the same email pattern and the isRapidClick
 * guard, and the code button is kept in step with ResendTimer.primary on resume and on
 * configuration change.
 */
package com.privirix.qcsdk.abroad.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.AccountAction;
import com.privirix.qcsdk.auth.AccountLogin;
import com.privirix.qcsdk.auth.Account;
import com.privirix.qcsdk.auth.CallbackDispatcher;
import com.privirix.qcsdk.auth.CaptchaChannel;
import com.privirix.qcsdk.auth.ResendTimer;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class BindEmailActivity extends QCBaseActivity {
    /**
     * Set in onCreate and replaced on each configuration change; onResume reads captchaButton,
     * which is already assigned because onResume always follows onCreate.
     */
    public EditText emailInput = null, securityCodeInput = null;
    public Button captchaButton = null;

    // Returns true when called again within 500 ms of the previous click.
    public static boolean isRapidClick() {
        long currentTick = System.currentTimeMillis();
        // The click time is saved even when the click is rejected, so steady taps under 500 ms
        // apart are all dropped after the first.
        boolean tooSoon = currentTick - lastAlertTime < 500L;
        lastAlertTime = currentTick;
        return tooSoon;
    }

    public void onClickCAPTCHAViaEmail1(View v) {
        if (isRapidClick()) return;

        String email = emailInput.getText().toString();
        emailInput.setSelected(TextUtils.isEmpty(email));

        do {
            if (TextUtils.isEmpty(email)) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_android_input_email, "qc_sdk_android_input_email"));
                break;
            }
            if (!TextUtils.isEmpty(email) && Pattern.matches("^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*" +
                    "(\\.[A-Za-z]{2,})$", email)) {

                HashMap<String, String> info = new HashMap<>();
                info.put("email", email);
                // Besides this map, the request carries the localized button label and a null last
                // argument.
                info.put("jwt", AccountManager.INSTANCE.getToken());

                CallbackDispatcher.sendVerifyCode(
                        AccountAction.BindAccountInfo,
                        CaptchaChannel.Email,
                        info,
                        ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"),
                        null
                );

                break;
            }
            // Reached only when the email is non-empty but fails the pattern, since the success
            // path breaks out first.
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_email_format_illegal, "qc_sdk_email_format_illegal"));
        } while (false);
    }

    /**
     * Unlike the code request, submit also requires a non-empty code, but it never checks the
     * code's length or characters.
     */
    public void onClickEmailSubmitButton(View v) {
        if (isRapidClick()) return;

        String email = emailInput.getText().toString();
        String code = securityCodeInput.getText().toString();
        emailInput.setSelected(TextUtils.isEmpty(email));
        securityCodeInput.setSelected(TextUtils.isEmpty(code));

        do {
            if (TextUtils.isEmpty(email)) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_android_input_email, "qc_sdk_android_input_email"));
                break;
            }
            if (TextUtils.isEmpty(code)) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));
                break;
            }
            if (!TextUtils.isEmpty(email) && Pattern.matches("^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*" +
                    "(\\.[A-Za-z]{2,})$", email)) {

                AccountManager session = AccountManager.INSTANCE;
                if (email != null) {
                    // The bind runs on a copy of the session account, with account type "email"
                    // and the code just typed.
                    Account account = new Account(session.loginInfo);
                    AccountLogin.INSTANCE.bindAccount(account, email, "email", code);
                }
                // The progress view is shown and focus dropped only after the bind call has been
                // issued, and nothing here hides the progress view again.
                progressView.setVisibility(View.VISIBLE);
                onClickBlank(v);

                break;
            }
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_email_format_illegal, "qc_sdk_email_format_illegal"));
        } while (false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fresh layout, so every view field is rebound and relabelled, and typed text is put back
        // on the new fields. The activity is not registered with ActivityUtil again.
        EditText oldEmailInput = emailInput, oldCodeInput = securityCodeInput;
        setContentView(R.layout.qc_activity_bind_email);
        TextView tv = findViewById(R.id.title);
        tv.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_email2, "qc_sdk_bind_email2"));

        emailInput = findViewById(R.id.input_email);
        emailInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_android_input_email, "qc_sdk_android_input_email"));
        securityCodeInput = findViewById(R.id.input_security_code);
        securityCodeInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));
        captchaButton = findViewById(R.id.btn_CAPTCHA_via_email);
        captchaButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));
        // The new button shows the resend countdown that is running, as on resume.
        ResendTimer.primary.updateButton(captchaButton, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));
        Button submit = findViewById(R.id.btn_submit);
        submit.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind, "qc_sdk_bind"));

        progressView = findViewById(R.id.progress_rLayout);
        overlayView = findViewById(android.R.id.content);
        // Only the text moves to the new fields; their selected marks start from the layout.
        emailInput.setText(oldEmailInput.getText());
        securityCodeInput.setText(oldCodeInput.getText());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qc_activity_bind_email);
        // Registration with ActivityUtil happens here only, once per instance.
        ActivityUtil.addActivity(this);

        setLogoBackground();

        TextView tv = findViewById(R.id.title);
        tv.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_email2, "qc_sdk_bind_email2"));

        emailInput = findViewById(R.id.input_email);
        emailInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_android_input_email, "qc_sdk_android_input_email"));
        securityCodeInput = findViewById(R.id.input_security_code);
        securityCodeInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));
        // The button gets its plain label here; the timer state is applied in onResume, which
        // follows.
        captchaButton = findViewById(R.id.btn_CAPTCHA_via_email);
        captchaButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));
        Button submit = findViewById(R.id.btn_submit);
        submit.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind, "qc_sdk_bind"));

        progressView = findViewById(R.id.progress_rLayout);
        overlayView = findViewById(android.R.id.content);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Full-screen mode is reapplied each time the screen returns to the foreground. The code
        // button is refreshed from the static ResendTimer.primary so it matches that timer's
        // state.
        ActivityUtil.fullScreenMode(this);
        ResendTimer.primary.updateButton(captchaButton, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));
    }
}
