/*
 * Screen that takes a phone number and an SMS code, then either logs in or binds the phone to the
 * current account. onClickCAPTCHAViaPhone checks the number and asks
 * CallbackDispatcher.sendVerifyCode for a code with a login or bind channel; onClickPhoneLogin
 * then builds a PhoneSMS Account and hands it to AccountManager.socialLogin or bindSocial.
 * setupViews looks up every view again, so it runs after each setContentView, and the resend
 * countdown lives in ResendTimer.secondary so onResume and onConfigurationChanged can restore it.
 * Both click handlers share the static lastAlertTime with onActivityResult, which resets it.
 */
package com.privirix.qcsdk.abroad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.Account;
import com.privirix.qcsdk.auth.AccountAction;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.auth.CallbackDispatcher;
import com.privirix.qcsdk.auth.CallbackRegistry;
import com.privirix.qcsdk.auth.CaptchaChannel;
import com.privirix.qcsdk.auth.ResendTimer;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Phone number and SMS code screen. Without a mode it logs in with the phone; mode 4 binds the
 * phone to the account that is logged in. The number is typed without "+", country code first.
 */
public class PhoneActivity extends QCBaseActivity {
    public EditText phoneInput = null;
    public EditText codeInput = null;
    public Button getCodeButton = null;

    public boolean isDefault = false; //是否为默认登录页面
    /**
     * Read from the "mode" extra; every value other than BIND_MODE, including the default 0, gives
     * the login flow.
     */
    public int mode = 0;
    public static final int BIND_MODE = 4;

    /**
     * 判断两次点击的间隔，如果小于500，则认为是多次无效点击
     */
    public static boolean isRepeatedClick() {
        // The timestamp is updated even on a rejected click, so taps at 0, 300 and 700 ms reject
        // both later ones (gaps of 300 and 400 ms); a tap is accepted only after a 500 ms pause.
        // With lastAlertTime at 0 the next tap is accepted.
        long currentTime = System.currentTimeMillis();
        boolean repeated = currentTime - lastAlertTime < 500;
        lastAlertTime = currentTime;
        return repeated;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_phone);

        Intent intent = getIntent();
        if (intent != null) {
            isDefault = intent.getBooleanExtra("isDefault", false);
            mode = intent.getIntExtra("mode", 0);
        }

        ActivityUtil.addActivity(this);
        setLogoBackground();
        setupViews();

        // A login starts from the phone used last.
        AccountManager session = AccountManager.INSTANCE;
        int size = session.getCachedPhoneCount();
        // In bind mode the field starts empty; with no cached phones (size 0) nothing is filled,
        // and size - 1 picks the last entry.
        if (mode != BIND_MODE && size > 0) {
            phoneInput.setText(session.getCachedPhone(size - 1));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // What the player typed is put back on the new fields.
        EditText oldPhoneInput = phoneInput, oldCodeInput = codeInput;
        // Inflating again creates new views; the old ones are kept in the locals above so their
        // text can still be read after setupViews replaces the fields.
        setContentView(R.layout.qc_activity_phone);
        setupViews();
        // Without this the new button keeps the plain get-code text set by setupViews even while a
        // countdown is running.
        ResendTimer.secondary.updateButton(getCodeButton, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));
        phoneInput.setText(oldPhoneInput.getText());
        codeInput.setText(oldCodeInput.getText());
    }

    /**
     * Runs after each setContentView: the mode picks the title and submit texts, and every field,
     * including the base class's progressView and overlayView, is looked up again.
     */
    public final void setupViews() {
        TextView titleText = findViewById(R.id.title);
        Button submitBt = findViewById(R.id.btn_submit);
        if (mode == BIND_MODE) {
            titleText.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_phone, "qc_sdk_bind_phone"));
            submitBt.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind, "qc_sdk_bind"));
        } else {
            titleText.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_login_phone, "qc_sdk_login_phone"));
            submitBt.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_login, "qc_sdk_login"));
        }

        phoneInput = findViewById(R.id.input_account2);
        phoneInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_mobile_phone, "qc_sdk_mobile_phone"));

        codeInput = findViewById(R.id.input_security_code2);
        codeInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));

        getCodeButton = findViewById(R.id.btn_CAPTCHA_via_email0);
        getCodeButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));

        progressView = findViewById(R.id.progress_rLayout);
        overlayView = findViewById(android.R.id.content);

        // As on the password page: the default login page hides its back button once the config
        // is loaded.
        if (isDefault && findViewById(R.id.btnBack) != null) {
            findViewById(R.id.btnBack).setVisibility(AppConfig.configLoaded ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The SMS countdown runs on the secondary timer, so it is put back on the button.
        ResendTimer.secondary.updateButton(getCodeButton, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resetting to 0 makes the first tap after returning from another activity count as a
        // fresh click, and hiding progressView ends the spinner shown by onClickPhoneLogin; this
        // is the only place in this class that hides it.
        lastAlertTime = 0;
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onClickBlank(View v) {
        super.onClickBlank(v);
        phoneInput.clearFocus();
        codeInput.clearFocus();
    }

    /**
     * Shows qc_sdk_input_phone_number when the number is empty and qc_sdk_phone_format_illegal when it
     * is not 5 to 15 digits.
     */
    public final boolean checkPhone(String phone) {
        // The field is marked first and unmarked only when both checks pass. For example "12345"
        // passes, "123" is too short, 16 digits is too long and "+8612345" fails on the plus sign.
        phoneInput.setSelected(true);
        if (TextUtils.isEmpty(phone)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_phone_number, "qc_sdk_input_phone_number"));
            return false;
        }
        if (!Pattern.matches("^[0-9]{5,15}$", phone)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_phone_format_illegal, "qc_sdk_phone_format_illegal"));
            return false;
        }
        phoneInput.setSelected(false);
        return true;
    }

    public void onClickCAPTCHAViaPhone(View view) {
        // This shares the 500 ms window with onClickPhoneLogin, so a login tap right after a code
        // request is dropped.
        if (isRepeatedClick()) {
            return;
        }

        String phone = phoneInput.getText().toString();
        if (checkPhone(phone)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            // The bind request adds the current account's jwt token; the login request carries
            // only phone and channel.
            if (mode == BIND_MODE) {
                params.put("channel", "bind");
                params.put("jwt", AccountManager.INSTANCE.getToken());
                CallbackDispatcher.sendVerifyCode(AccountAction.BindPhone, CaptchaChannel.SMS, params,
                        ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"), null);
            } else {
                params.put("channel", "login");
                CallbackDispatcher.sendVerifyCode(AccountAction.PhoneLogin, CaptchaChannel.SMS, params,
                        ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"), null);
            }
        }
    }

    public void onClickPhoneLogin(View view) {
        if (isRepeatedClick()) {
            return;
        }

        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        if (checkPhone(phone)) {
            // The code field is marked only when it is empty, and only once the phone has passed
            // checkPhone.
            codeInput.setSelected(TextUtils.isEmpty(code));
            if (TextUtils.isEmpty(code)) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));
            } else {
                // The phone goes into sessionId (sent as "name") and phone, the SMS code into
                // countryCode (sent as "code").
                Account acct = new Account();
                // PhoneSMS is one of the types AccountInfoCallback checks in
                // loginInfo.previousType; there it maps to the generic login-failed text with
                // colons removed.
                acct.previousType = acct.type = Account.AccountType.PhoneSMS;
                acct.sessionId = phone;
                acct.phone = phone;
                acct.countryCode = code;

                progressView.setVisibility(View.VISIBLE);
                onClickBlank(view);
                if (mode == BIND_MODE) {
                    // bindSocial receives this activity, while socialLogin receives isDefault
                    // instead.
                    AccountManager.INSTANCE.bindSocial(this, acct);
                } else {
                    // guest: the phone is remembered once the login completes.
                    acct.guest = true;
                    AccountManager.INSTANCE.socialLogin(acct, isDefault);
                }
            }
        }
    }

    @Override
    public void onClickBackButton(View v) {
        super.onClickBackButton(v);

        // On the default login page, going back cancels the login.
        if (isDefault) {
            // initDone is cleared before the game hears onLoginCancel, and only after the base
            // class has handled the tap.
            AppConfig.initDone = false;
            CallbackRegistry.getDefaultCallback().onLoginCancel();
        }
    }

    /**
     * Ignore the back key on the login page while the config is loaded
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key on a login page with the config loaded is swallowed; returning false
        // here skips the superclass handling, and in bind mode the key always goes on to it.
        if (mode != BIND_MODE && AppConfig.configLoaded && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
