/*
 * Screen where a signed-in user removes the phone number from the account. The stored number is
 * shown in a TextView, one button asks the server to text a code, and the submit button passes the
 * typed code to AccountManager.unbindSocial after a confirmation dialog. A static click time,
 * shared through isRepeatedClick, rejects taps less than 500 ms apart. It is cleared after a
 * failed check, after the confirm action and when a result comes back, so the next tap goes
 * through. onCreate and onConfigurationChanged build the same views, and the rotation path and
 * onResume both sync the code button with the running ResendTimer.secondary countdown.
 */
package com.privirix.qcsdk.abroad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.Account;
import com.privirix.qcsdk.auth.AccountAction;
import com.privirix.qcsdk.auth.CaptchaChannel;
import com.privirix.qcsdk.auth.QCAlertDialog;
import com.privirix.qcsdk.auth.ResendTimer;
import com.privirix.qcsdk.auth.CallbackDispatcher;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.HashMap;

public class UnBindPhoneActivity extends QCBaseActivity {

    public TextView phoneInput = null;
    public EditText codeInput = null;
    public Button getCodeButton = null;

    /**
     * 判断两次点击的间隔，如果小于500，则认为是多次无效点击
     */
    public static boolean isRepeatedClick() {
        // Every call stores the current time, even a rejected one, so steady tapping keeps the
        // guard closed. For example, taps at 1000, 1300 and 1700 ms give false, true, true,
        // because each gap (300, then 400) is measured from the previous tap, not from the last
        // accepted one. Setting lastAlertTime to 0 makes the next call see a huge gap and pass.
        long currentTime = System.currentTimeMillis();
        boolean repeated = currentTime - lastAlertTime < 500;
        lastAlertTime = currentTime;
        return repeated;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reopens the click guard and hides the spinner that the confirm action showed, so the
        // user can act again at once.
        lastAlertTime = 0;
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onClickBlank(View v) {
        super.onClickBlank(v);
    }

    public void onClickCAPTCHAViaPhone(View view) {
        if (isRepeatedClick()) {
            return;
        }

        String phone = phoneInput.getText().toString();
        // Flags the field only while it is empty; the next click with a number clears the flag.
        phoneInput.setSelected(TextUtils.isEmpty(phone));

        if (TextUtils.isEmpty(phone)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_phone_number, "qc_sdk_input_phone_number"));
        } else {
            // The request sends the phone number and token stored in AccountManager, not the text
            // of phoneInput; the field being empty only decides whether the request is made at
            // all.
            HashMap<String, String> params = new HashMap<>();
            AccountManager sharedInstance = AccountManager.INSTANCE;
            params.put("phone", sharedInstance.getPhone());
            // set channel
            params.put("channel", "unbind");
            params.put("jwt", sharedInstance.getToken());
            CallbackDispatcher.sendVerifyCode(AccountAction.UnBindPhone,
                    CaptchaChannel.SMS, params,
                    ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"), null);
        }
    }

    public void onClickUnPhoneLogin(View view) {
        // 防重复点击
        if (isRepeatedClick()) {
            return;
        }

        phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        codeInput.setSelected(TextUtils.isEmpty(code));
        if (TextUtils.isEmpty(code)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));
            // Reopens the guard so the user can submit again right after typing a code, instead of
            // waiting out the 500 ms window.
            lastAlertTime = 0;
            return;
        }

        // Nothing is sent until the confirm button runs the Runnable below.
        QCAlertDialog.createDialog(this, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_unbind, "qc_sdk_unbind"), ActivityUtil.getLocalizedString(this, R.string.qc_sdk_unbind_phone_text, "qc_sdk_unbind_phone_text"))
                .setCancelButton(null, null).setConfirmButton(null, new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.VISIBLE);
                // The spinner stays up until onActivityResult hides it. The value sent is the code
                // captured when the button was clicked, not whatever the field holds when the user
                // confirms.
                AccountManager.INSTANCE.unbindSocial(UnBindPhoneActivity.this, code, Account.AccountType.PhoneSMS);
                lastAlertTime = 0;
            }
        }).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The code typed so far is put back on the new field at the end.
        EditText oldCodeInput = codeInput;
        // Rebuilding the layout replaces every view, so each field, label and progressView must be
        // looked up again. Unlike onCreate, this path does not repeat setLogoBackground or
        // ActivityUtil.addActivity.
        setContentView(R.layout.qc_activity_unbind_phone);

        TextView titleText = findViewById(R.id.title);
        titleText.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_unbind, "qc_sdk_unbind"));

        phoneInput = findViewById(R.id.input_account2);
        phoneInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_mobile_phone, "qc_sdk_mobile_phone"));

        codeInput = findViewById(R.id.input_security_code2);
        codeInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));

        getCodeButton = findViewById(R.id.btn_CAPTCHA_via_email0);
        getCodeButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));
        // The new button shows the resend countdown that is running, as on resume.
        ResendTimer.secondary.updateButton(getCodeButton, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));

        Button submitBt = findViewById(R.id.btn_submit);
        submitBt.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_unbind, "qc_sdk_unbind"));

        progressView = findViewById(R.id.progress_rLayout);
        AccountManager userSession = AccountManager.INSTANCE;
        if (!TextUtils.isEmpty(userSession.getPhone())) {
            // The stored number is shown with a plus prefix, so 441234567890 becomes
            // +441234567890. With no stored number the field is cleared, and
            // onClickCAPTCHAViaPhone will then refuse to send.
            phoneInput.setText("+" + userSession.getPhone());
        }else{
            phoneInput.setText("");
        }
        codeInput.setText(oldCodeInput.getText());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_unbind_phone);

        ActivityUtil.addActivity(this);

        setLogoBackground();

        TextView titleText = findViewById(R.id.title);
        titleText.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_unbind, "qc_sdk_unbind"));

        phoneInput = findViewById(R.id.input_account2);
        phoneInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_mobile_phone, "qc_sdk_mobile_phone"));

        codeInput = findViewById(R.id.input_security_code2);
        codeInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));

        getCodeButton = findViewById(R.id.btn_CAPTCHA_via_email0);
        getCodeButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));

        Button submitBt = findViewById(R.id.btn_submit);
        submitBt.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_unbind, "qc_sdk_unbind"));

        progressView = findViewById(R.id.progress_rLayout);
        AccountManager userSession = AccountManager.INSTANCE;
        if (!TextUtils.isEmpty(userSession.getPhone())) {
            phoneInput.setText("+" + userSession.getPhone());
        }else{
            phoneInput.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityUtil.fullScreenMode(this);
        // Syncs the code button with the shared ResendTimer each time the screen comes back,
        // passing the default label as well, so a countdown started earlier keeps showing.
        ResendTimer.secondary.updateButton(getCodeButton, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));
    }

}
