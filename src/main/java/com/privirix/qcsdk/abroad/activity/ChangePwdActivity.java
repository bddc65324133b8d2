/*
 * Runs a password-change screen: the user enters an account or email, asks for a code sent by
 * email, then submits that code with a new password. onCreate and onConfigurationChanged bind the
 * same views and localized texts, and onResume and onConfigurationChanged both sync the send-code
 * button with the shared ResendTimer countdown. Both click handlers pass through the same static
 * debounce and accept an account only if it matches one of two patterns. A valid submission shows
 * the progress view and POSTs the fields to a region URL, handing the reply to a
 * ChangePasswordCallback that wraps a PasswordChangeHandler.
 */
package com.privirix.qcsdk.abroad.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.AccountAction;
import com.privirix.qcsdk.auth.AccountLogin;
import com.privirix.qcsdk.auth.CaptchaChannel;
import com.privirix.qcsdk.auth.ChangePasswordCallback;
import com.privirix.qcsdk.auth.HttpClient;
import com.privirix.qcsdk.auth.DebugLog;
import com.privirix.qcsdk.auth.PasswordChangeHandler;
import com.privirix.qcsdk.auth.ResendTimer;
import com.privirix.qcsdk.auth.CallbackDispatcher;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChangePwdActivity extends QCBaseActivity {
    public EditText accountInput;
    public Button sendCodeButton;
    public EditText securityCodeInput;
    public EditText passwordInput;

    /**
     * Returns true when less than 500 ms have passed since the previous call, e.g. calls at 1000
     * ms and 1300 ms give 300 < 500, so the second is rejected. The timestamp is updated on every
     * call, rejected ones included, so tapping every 400 ms stays blocked. Being static, it is
     * shared by both buttons.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fastClick = (now - lastAlertTime) < 500;
        lastAlertTime = now;
        return fastClick;
    }

    /**
     * The toggle's selected state tracks visibility: unselected means the password is masked. Each
     * tap swaps the transformation method and flips the state.
     */
    public final void bindShowPasswordToggle() {
        final ImageView toggle = (ImageView) this.findViewById(R.id.iv_qc_show_pwd1);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean visible = toggle.isSelected();
                passwordInput.setTransformationMethod(!visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end of the text once the transformation method has
                // been swapped.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                toggle.setSelected(!visible);
            }
        });
    }

    /**
     * Binds the views, sets localized hints and labels, and wires the password toggle; the fields
     * bound here are the ones both click handlers read.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.qc_activity_chg_pwd);
        ActivityUtil.addActivity(this);
        this.setLogoBackground();

        TextView titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_change_password, "qc_sdk_change_password"));

        this.accountInput = (EditText) this.findViewById(R.id.input_account3);
        this.accountInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_account_or_email, "qc_sdk_input_account_or_email"));

        this.sendCodeButton = (Button) this.findViewById(R.id.btn_chg_pwd3);
        this.sendCodeButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));

        this.securityCodeInput = (EditText) this.findViewById(R.id.input_security_code3);
        this.securityCodeInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));

        this.passwordInput = (EditText) this.findViewById(R.id.input_password);
        this.passwordInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));

        Button confirmButton = (Button) this.findViewById(R.id.btn_submit);
        confirmButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_confirm, "qc_sdk_confirm"));

        // progressView is the view that onClickPWDSubmitButton makes visible when a request
        // starts.
        this.progressView = this.findViewById(R.id.progress_rLayout);
        this.overlayView = this.findViewById(android.R.id.content);
        this.bindShowPasswordToggle();
    }

    /**
     * Handles configuration changes in place, so the activity is not recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating the layout again replaces every view, so each field and the toggle listener
        // must be bound again. Text typed before the change is put back on the new fields.
        EditText oldAccountInput = this.accountInput, oldCodeInput = this.securityCodeInput, oldPasswordInput = this.passwordInput;
        this.setContentView(R.layout.qc_activity_chg_pwd);

        TextView titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_change_password, "qc_sdk_change_password"));

        this.accountInput = (EditText) this.findViewById(R.id.input_account3);
        this.accountInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_account_or_email, "qc_sdk_input_account_or_email"));

        this.sendCodeButton = (Button) this.findViewById(R.id.btn_chg_pwd3);
        this.sendCodeButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));
        // The new button shows the resend countdown that is running, as on resume.
        ResendTimer.primary.updateButton(this.sendCodeButton, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));

        this.securityCodeInput = (EditText) this.findViewById(R.id.input_security_code3);
        this.securityCodeInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));

        this.passwordInput = (EditText) this.findViewById(R.id.input_password);
        this.passwordInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));

        Button confirmButton = (Button) this.findViewById(R.id.btn_submit);
        confirmButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_confirm, "qc_sdk_confirm"));

        this.progressView = this.findViewById(R.id.progress_rLayout);
        this.overlayView = this.findViewById(android.R.id.content);
        this.bindShowPasswordToggle();
        // The old views are still readable here because they were captured before the layout was
        // inflated again.
        this.accountInput.setText(oldAccountInput.getText());
        this.securityCodeInput.setText(oldCodeInput.getText());
        this.passwordInput.setText(oldPasswordInput.getText());
    }

    /**
     * On returning to this screen, the send-code button is refreshed from the shared timer, with
     * the default label passed in.
     */
    @Override
    public void onResume() {
        super.onResume();
        ResendTimer.primary.updateButton(this.sendCodeButton, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));
    }

    /**
     * Hides the soft keyboard using the tapped view's window token and clears focus from the code
     * and password fields; the account field keeps its focus. It is also called after a submit is
     * sent.
     */
    @Override
    public void onClickBlank(final View view) {
        InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        this.passwordInput.clearFocus();
        this.securityCodeInput.clearFocus();
    }

    /**
     * Sends a change-password code by email. The account must be non-empty and either look like an
     * email address or be 6 to 32 characters of letters, digits, '@', '_', '.' or '-'. For
     * example, "ab12" is too short and has no '@', so the field is flagged and a toast is shown,
     * while "user_01" passes.
     */
    public void onClickCAPTCHAViaEmail(final View view) {
        if (isFastClick()) return;

        String account = this.accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_account_or_email, "qc_sdk_input_account_or_email"));
        } else if (Pattern.matches("^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", account) || Pattern.matches("^[0-9A-Za-z@_.-]{6,32}$", account)) {

            // Clears the flag that a previous failed attempt may have set on the field.
            this.accountInput.setSelected(false);
            HashMap<String, String> params = new HashMap<>();
            params.put("account", account);
            CallbackDispatcher.sendVerifyCode(AccountAction.ChangePassword, CaptchaChannel.Email, params, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"), null);
        } else {
            this.accountInput.setSelected(true);
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_input_account_or_email, "qc_sdk_msg_input_account_or_email"));
        }
    }

    /**
     * Each empty field is flagged first; the checks then run in order: account present, account
     * format, code, password, password length. Only the first failure shows a toast.
     */
    public void onClickPWDSubmitButton(final View view) {
        if (isFastClick()) return;

        String account = this.accountInput.getText().toString();
        String securityCode = this.securityCodeInput.getText().toString();
        String password = this.passwordInput.getText().toString();
        // Setting the selected state marks which fields are empty all at once, even though only
        // one toast is shown.
        this.accountInput.setSelected(TextUtils.isEmpty(account));
        this.securityCodeInput.setSelected(TextUtils.isEmpty(securityCode));
        this.passwordInput.setSelected(TextUtils.isEmpty(password));
        if (TextUtils.isEmpty(account)) {
            this.accountInput.setSelected(true);
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_account_or_email, "qc_sdk_input_account_or_email"));
        } else if (Pattern.matches("^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", account) || Pattern.matches("^[0-9A-Za-z@_.-]{6,32}$", account)) {

            if (TextUtils.isEmpty(securityCode)) {
                this.securityCodeInput.setSelected(true);
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));
            } else if (TextUtils.isEmpty(password)) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));
                this.passwordInput.setSelected(true);
            } else if (password.length() >= 6 && password.length() <= 32) {
                Intent intent = this.getIntent();
                // The "mode" extra defaults to 0 when the intent lacks it or there is no intent,
                // and it is passed to the PasswordChangeHandler.
                int mode = intent != null ? intent.getIntExtra("mode", 0) : 0;
                // The progress view is shown before the request is dispatched.
                this.progressView.setVisibility(View.VISIBLE);
                AccountManager session = AccountManager.INSTANCE;
                // This JSON body is built but never sent; the request below uses the params map.
                try {
                    JSONObject body = new JSONObject();
                    body.put("account", account);
                    body.put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AccountLogin accountLogin = AccountLogin.INSTANCE;
                PasswordChangeHandler callback = new PasswordChangeHandler(session, this, mode);
                HashMap<String, String> headers = new HashMap<>();
                // The server gets the app's current language so it can localize its reply.
                headers.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
                HashMap<String, Object> params = new HashMap<>();
                params.put("account", account);
                params.put("password", password);
                params.put("code", securityCode);
                // The URL template's %s is filled by buildRegionUrl. The response goes to
                // ChangePasswordCallback, which holds the PasswordChangeHandler built above.
                new DebugLog().sendRequest(new String[]{CallbackDispatcher.buildRegionUrl("https://%s.sdk-host.example/password")}, headers, params, HttpClient.HttpMethod.POST, new ChangePasswordCallback(accountLogin, this, callback), true);
                // The keyboard is hidden only on the branch that sends a request.
                this.onClickBlank(view);
            } else {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_password_number, "qc_sdk_msg_password_number"));
            }

        } else {
            // The account is non-empty but matches neither pattern.
            this.accountInput.setSelected(true);
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_input_account_or_email, "qc_sdk_msg_input_account_or_email"));
        }
    }
}
