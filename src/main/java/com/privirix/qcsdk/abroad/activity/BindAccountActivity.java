/*
 * Shows a form that binds an account name or email and a password, and sends valid input on to
 * AccountManager.INSTANCE.bindAccount with type 2. onCreate and onConfigurationChanged both
 * inflate the same layout, wire the same views and then read the "mode" extra of the launching
 * intent. Modes 2 and 3 show the no-account button, and the same modes make that button close this
 * screen instead of opening registration. The forgot-password, no-account and submit handlers
 * first pass through isRapidClick, which compares against and then overwrites the static
 * lastAlertTime.
 */
package com.privirix.qcsdk.abroad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.regex.Pattern;

public final class BindAccountActivity extends QCBaseActivity {

    /**
     * These references are replaced on each configuration change, so an EditText kept from before
     * a rotation is no longer the one on screen.
     */
    public EditText accountInput, passwordInput;
    public Button noAccountButton;

    // Returns true when called again within 500 ms of the previous click.
    public static boolean isRapidClick() {
        long currentTick = System.currentTimeMillis();
        // A tap is dropped when less than 500 ms has passed, and the time is stored even then.
        // Taps at 0, 400 and 800 ms are all dropped after the first, since each gap measured is
        // 400 ms.
        boolean tooSoon = currentTick - lastAlertTime < 500L;
        lastAlertTime = currentTick;
        return tooSoon;
    }

    /**
     * The eye icon's selected state records whether the password is currently shown. When it is
     * selected a click masks the text again, otherwise it reveals it, and the state is flipped
     * afterwards.
     */
    public final void setupPasswordToggle() {
        final ImageView toggle = findViewById(R.id.iv_qc_show_pwd);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = toggle.isSelected();
                BindAccountActivity.this.passwordInput.setTransformationMethod(
                        selected ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance()
                );
                // Places the cursor after the last character, so typing continues at the end after
                // the toggle.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                toggle.setSelected(!selected);
            }
        });
    }

    @Override
    public void onClickBlank(View v) {
        super.onClickBlank(v);
        accountInput.clearFocus();
        passwordInput.clearFocus();
    }

    public void onClickForgetPassword(View v) {
        if (isRapidClick()) return;
        Intent intent = new Intent(this, ChangePwdActivity.class);
        intent.putExtra("mode", 3);
        ActivityUtil.start(this, intent);
    }

    /**
     * When launched with mode 2 or 3 this screen is closed through ActivityUtil.finish. Any other
     * mode, a missing mode (read as 0) or no intent at all opens RegisterActivity with mode 3.
     */
    public void onClickNoneAccount(View v) {
        if (isRapidClick()) return;

        Intent intent = getIntent();
        int mode = -1;
        if (intent != null) {
            mode = intent.getIntExtra("mode", 0);
            if ((mode == 3) || (mode == 2)) {
                ActivityUtil.finish(this);
                return;
            }
        }

        Intent registerIntent = new Intent(this, RegisterActivity.class);
        registerIntent.putExtra("mode", 3);
        ActivityUtil.start(this, registerIntent);
    }

    public void onClickNormalL(View v) {
        if (isRapidClick()) return;

        String acct = accountInput.getText().toString();
        String pwd = passwordInput.getText().toString();

        Log.i("BindAccountActivity", " acct: " + acct);
        // Each submit marks whichever field is empty as selected and unmarks the other, so the
        // marks reflect only this attempt.
        accountInput.setSelected(TextUtils.isEmpty(acct));
        passwordInput.setSelected(TextUtils.isEmpty(pwd));

        // Each failed check shows a toast and breaks out, so only valid input reaches the bind
        // call.
        do {
            if (TextUtils.isEmpty(acct)) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_account_or_email, "qc_sdk_input_account_or_email"));
                break;
            }
            if (TextUtils.isEmpty(pwd)) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));
                break;
            }
            // An account passes as an email ending in a dot plus at least two letters, or else as
            // 6 to 32 characters drawn from letters, digits, @, _, . and -. For example "ab" fails
            // both and shows a toast, while "player_01" passes the second.
            if (!Pattern.matches("^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*" +
                    "(\\.[A-Za-z]{2,})$", acct)) {

                if (!Pattern.matches("^[0-9A-Za-z@_.-]{6,32}$", acct)) {
                    accountInput.setSelected(true);
                    ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_input_account_or_email, "qc_sdk_msg_input_account_or_email"));
                    break;
                }
            }

            // Only the length is checked, 6 to 32 inclusive: a 5- or 33-character password is
            // rejected, and any characters are allowed.
            if ((pwd.length() < 6) || (pwd.length() > 32)) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_password_number, "qc_sdk_msg_password_number"));
                break;
            }

            accountInput.setSelected(false);
            passwordInput.setSelected(false);
            // Nothing in this class hides the progress view again once the bind starts.
            progressView.setVisibility(View.VISIBLE);
            onClickBlank(v);
            AccountManager.INSTANCE.bindAccount(this, 2, acct, pwd);
        } while (false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated afresh, so every view field is looked up and labelled again, and
        // typed text is put back on the new fields at the end. Unlike onCreate, this does not
        // register the activity with ActivityUtil.
        EditText oldAccountInput = accountInput, oldPasswordInput = passwordInput;
        setContentView(R.layout.qc_activity_bind_login);


        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_email2, "qc_sdk_bind_email2"));
        Button btnChgPwd = findViewById(R.id.btn_chg_pwd);
        btnChgPwd.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_pwd_forget, "qc_sdk_pwd_forget"));

        accountInput = findViewById(R.id.input_account1);
        accountInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_account_or_email, "qc_sdk_input_account_or_email"));
        passwordInput = findViewById(R.id.input_secure1);
        passwordInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));
        Button btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind, "qc_sdk_bind"));
        noAccountButton = findViewById(R.id.btn_exist_go);
        noAccountButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_account_no, "qc_sdk_account_no"));

        progressView = findViewById(R.id.progress_rLayout);
        overlayView = findViewById(android.R.id.content);

        setLogoBackground();
        setupPasswordToggle();

        // Same mode rule as onCreate; without an intent the button keeps whatever visibility the
        // freshly inflated layout gives it.
        Intent intent = getIntent();
        if (intent != null) {
            int mode = intent.getIntExtra("mode", 0);
            if ((mode == 3) || (mode == 2)) {
                noAccountButton.setVisibility(View.VISIBLE);
            } else {
                noAccountButton.setVisibility(View.INVISIBLE);
            }
        }
        // Only the text is carried over from the old views. Focus, selection marks and the
        // password toggle start fresh from the new layout.
        accountInput.setText(oldAccountInput.getText());
        passwordInput.setText(oldPasswordInput.getText());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qc_activity_bind_login);

        // Only onCreate registers the activity, so registration happens once per instance even
        // across configuration changes.
        ActivityUtil.addActivity(this);

        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_email2, "qc_sdk_bind_email2"));
        Button btnChgPwd = findViewById(R.id.btn_chg_pwd);
        btnChgPwd.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_pwd_forget, "qc_sdk_pwd_forget"));

        accountInput = findViewById(R.id.input_account1);
        accountInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_account_or_email, "qc_sdk_input_account_or_email"));
        passwordInput = findViewById(R.id.input_secure1);
        passwordInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));
        Button btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind, "qc_sdk_bind"));
        noAccountButton = findViewById(R.id.btn_exist_go);
        noAccountButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_account_no, "qc_sdk_account_no"));

        progressView = findViewById(R.id.progress_rLayout);
        overlayView = findViewById(android.R.id.content);

        setLogoBackground();
        setupPasswordToggle();

        Intent intent = getIntent();
        if (intent != null) {
            int mode = intent.getIntExtra("mode", 0);
            if ((mode == 3) || (mode == 2)) {
                noAccountButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the form
                // does not shift between modes.
                noAccountButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
