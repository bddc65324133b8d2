/*
 * Runs the email sign-up screen and, when the launching intent carries mode 2 or 3, the screen
 * that binds an email to an existing account. onCreate, and onConfigurationChanged on a fresh
 * layout, look up the views, choose between a direct submit button and a next-step button, and
 * draw the agreement line through loadAgreementConfig and updateAgreementText. Typed input is
 * checked in a fixed order before the code sends a verification code, opens RealNameActivity with
 * request code 100, or passes everything to AccountManager.registerAccount. The real-name result
 * returns through onActivityResult, which submits again. Every tap handler shares the inherited
 * lastAlertTime through isFastClick.
 */
package com.privirix.qcsdk.abroad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.AccountAction;
import com.privirix.qcsdk.auth.Account;
import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.auth.CaptchaChannel;
import com.privirix.qcsdk.auth.ResendTimer;
import com.privirix.qcsdk.auth.ResultCallback;
import com.privirix.qcsdk.auth.CallbackDispatcher;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class RegisterActivity extends QCBaseActivity {

    /**
     * These view references are looked up again by onConfigurationChanged after it installs a new
     * layout, so no other code should keep its own copies of them.
     */
    public EditText emailInput;

    public EditText codeInput;
    public EditText passwordInput;
    public Button submitButton;
    public Button nextStepButton;
    public TextView userProtocolText;
    public CheckBox protocolCheckBox = null;

    public Button captchaButton = null;
    /**
     * Captured when the activity is built, then refreshed by updateAgreementText and by each
     * agreement-link tap; onClickProtocol and onClickProtocol2 insert it into their default URLs.
     */
    public String appLanguage = AppLanguageUtils.getCurAppLanguage();
    public TextView titleView;

    /**
     * Real-name details stay null until onActivityResult receives them from RealNameActivity.
     * onClickNextStepBtn sends them back out so that screen is prefilled, and onClickRegisterBtn
     * passes them to registerAccount only in mode 0.
     */
    public String realName = null;
    public String idCardNo = null;
    public String birthday = null;
    public String address = null;
    public String phone = null;
    public String email = null;
    public String idCardDate = null;
    public String idCardOrgan = null;

    public static final String logTag = "RegisterActivity";

    // 判断是否快速点击，防止重复提交等问题
    public static boolean isFastClick()
    {
        // Every call records its time, including calls that report a fast click. With taps at
        // 1000, 1400 and 2000 ms, the second is rejected because 400 < 500, and the third passes
        // because 600 ≥ 500. Steady tapping every 400 ms is therefore always rejected.
        long nowTime = System.currentTimeMillis();
        long span = 500L;
        boolean result = (nowTime - lastAlertTime) < span;
        lastAlertTime = nowTime;
        return result;
    }

    public void finishWithResult(String account, String password)
    {
        // Zeroing the shared timestamp means the next tap on whatever screen follows is never
        // taken as a fast repeat of the last tap here.
        QCBaseActivity.lastAlertTime = 0;

        progressView.setVisibility(View.GONE);

        ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_register_success, "qc_sdk_msg_register_success"));
        // The caller receives the account and password as extras under the keys "account" and
        // "password", with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("password", password);
        setResult(RESULT_OK, intent);//返回
        ActivityUtil.finish(this);
    }

    public final void loadAgreementConfig() {
        // Draws the line at once from whatever the cache already holds, so the user sees links
        // before the network call finishes. The callback then draws it again from the refreshed
        // cache.
        updateAgreementText();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // A null result leaves the first rendering in place. A non-null result moves the
                // redraw to the UI thread, because the callback thread is not known to be the UI
                // thread.
                if(result != null) {
                    ActivityUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may finish while the fetch is still running; touching
                            // its views then would be pointless, so the redraw is dropped.
                            if(RegisterActivity.this.isFinishing()) {
                                return;
                            }
                            RegisterActivity.this.updateAgreementText();
                        }
                    });
                }
            }
        };
        AppConfig.fetchAgreementUrls(callback);
    }

    public final void updateAgreementText() {
        try {
            CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_service_url");
            String serviceNameStr = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_service_name");
            CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_privacy_url");
            String privacyNameStr = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_privacy_name");
            CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_commercial_law");
            CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_commercial_name");
            CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_economic_law");
            CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_economic_name");
            // Refreshed here so the default URLs below and the link-tap handlers use the app's
            // current language, not the one in effect when the activity was built.
            appLanguage = AppLanguageUtils.getCurAppLanguage();
            String serviceAgreementUrl = String.format(Locale.getDefault(), "https://terms.example/%s/service_agreement.html", appLanguage);
            // When this string resource equals "3", the service and privacy defaults come from
            // AppConfig instead of the language-based pattern. The same check is repeated in
            // onClickProtocol and onClickProtocol2.
            String strTaiwan = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
            if ("3".equals(strTaiwan)) {
                serviceAgreementUrl = AppConfig.serviceUrl;
            }
            String privacyPolicyUrl = String.format(Locale.getDefault(), "https://terms.example/%s/privacy_policy.html", appLanguage);
            if ("3".equals(strTaiwan)) {
                privacyPolicyUrl = AppConfig.privacyUrl;
            }
            String commercialLawUrl = String.format(Locale.getDefault(), "https://pay.example/serviceaccount", appLanguage);
            // Both calls read the same resource key. displayText has its markup resolved and is
            // shown to the user; markupText keeps the raw <a href="...">label</a> tags, which the
            // parser below scans.
            CharSequence displayText = ActivityUtil.getLocalizedText(this, R.string.qc_sdk_protocol_accept_protocol, "qc_sdk_protocol_accept_protocol");
            CharSequence markupText = ActivityUtil.getLocalizedHtml(RegisterActivity.this, R.string.qc_sdk_protocol_accept_protocol, "qc_sdk_protocol_accept_protocol");
            Log.e(logTag, "str1: " + displayText);
            Log.e(logTag, "str2: " + markupText);
            final SpannableString ss = new SpannableString(displayText.toString());
            // markupText is the variant of the text that keeps the <a> markup and is used to find
            // links. displayText is the text that is displayed, without its own links, so a tap
            // reaches the spans set below. Both must list the links in the same order.
            List<int[]> rangeList = new ArrayList<>();
            // Worked example: for markup "Agree to <a href=\"x\">Terms</a>", startRange is 9,
            // "</a>" sits at 26, so endRange is 30. The range [9, 30) is recorded for that link.
            int startRange = markupText.toString().indexOf("<a");
            // 收集每个 <a>...</a> 标签的起止位置
            while (true) {
                int endRange = markupText.toString().indexOf("</a>", startRange) + 4;
                // indexOf returns -1 when no closing tag remains, and -1 + 4 is 3, so a result of
                // 3 means no further link exists.
                if (endRange == -1 + 4) {
                    break;
                }
                rangeList.add(new int[]{startRange, endRange});
                Log.e(logTag, "startRange: " + startRange);
                Log.e(logTag, "endRange: " + endRange);
                // The next opening tag is searched for only after the previous closing tag, so
                // links are collected left to right and never overlap.
                startRange = markupText.toString().indexOf("<a", endRange);
                if (startRange == -1) {
                    break;
                }
            }
            // 为每个链接文字设置可点击的 URLSpan
            for (int i = 0; i < rangeList.size(); i++) {
                // The range end minus 4 removes the closing tag. Continuing the example, this
                // leaves <a href="x">Terms.
                String urlCurrent1 = markupText.toString().substring(rangeList.get(i)[0], rangeList.get(i)[1] - 4);
                Log.e(logTag, "urlCurrent1: " + urlCurrent1);
                // Skipping the 9 characters of <a href=" yields the href, "x" in the example. Only
                // the attribute layout href="…"> is recognised; any other attribute order fails to
                // parse.
                String urlCurrent = urlCurrent1.substring(urlCurrent1.indexOf("<a href=\"") + 9, urlCurrent1.indexOf("\">"));
                Log.e(logTag, "urlCurrent: " + urlCurrent);
                // The label follows the 2 characters of "> , giving "Terms". Its position is then
                // searched for in displayText.
                String textCurrent = urlCurrent1.substring(urlCurrent1.indexOf("\">") + 2);
                Log.e(logTag, "textCurrent: " + textCurrent);
                // If the label is absent from displayText, index is -1 and setSpan throws. The
                // catch at the end absorbs this, so the view keeps the plain text that onCreate
                // set.
                int index = displayText.toString().indexOf(textCurrent);
                // 按顺序使用服务协议、隐私政策、账号规约的地址
                if (i == 0) {
                    urlCurrent = serviceAgreementUrl;
                } else if (i == 1) {
                    urlCurrent = privacyPolicyUrl;
                } else if (i == 2) {
                    urlCurrent = commercialLawUrl;
                }
                // The loop variable is copied into an effectively final local so the anonymous
                // span can capture it.
                int finalI = i;
                ss.setSpan(new URLSpan(urlCurrent) {

                    @Override
                    public void onClick(View widget) {
                        Log.i(logTag, " URLSpan onClick" + finalI);
                        if (finalI == 0) {
                            // 重新检查当前应用的语言
                            appLanguage = AppLanguageUtils.getCurAppLanguage();
                            // In Vietnamese with AppConfig.isVerified equal to 1, the links are
                            // drawn but taps do nothing. This is the same condition under which
                            // onCreate shows the next-step button.
                            if ("vi-vn".equals(appLanguage) && AppConfig.isVerified == 1) {
                                //忽略点击事件
                            } else {
                                onClickProtocol(widget);
                            }
                        } else if (finalI == 1) {
                            // 重新检查当前应用的语言
                            appLanguage = AppLanguageUtils.getCurAppLanguage();
                            if ("vi-vn".equals(appLanguage) && AppConfig.isVerified == 1) {
                                //忽略点击事件
                            } else {
                                // For ja-jp, the second link opens the fixed page of
                                // onClickProtocol3 rather than the privacy policy.
                                if ("ja-jp".equals(appLanguage)) {
                                    onClickProtocol3(widget);
                                } else {
                                    onClickProtocol2(widget);
                                }
                            }
                        } else if (finalI == 2) {
                            // 重新检查当前应用的语言
                            appLanguage = AppLanguageUtils.getCurAppLanguage();
                            if ("vi-vn".equals(appLanguage) && AppConfig.isVerified == 1) {
                                //忽略点击事件
                            } else {
                                onClickProtocol2(widget);
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.qc_theme_green));
                        ds.setUnderlineText(false);
                    }
                }, index, index + textCurrent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A SpannableStringBuilder is needed so label text can be replaced while the clickable
            // spans stay in the text.
            SpannableStringBuilder builder = new SpannableStringBuilder(ss);
            URLSpan[] urlSpans;

            //循环遍历 URLSpans
            urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
            for (URLSpan urlSpan : urlSpans) {
                int start = builder.getSpanStart(urlSpan);
                int end = builder.getSpanEnd(urlSpan);
                String text = builder.subSequence(start, end).toString();
                // Only a span whose text equals AppConfig.serviceName is renamed, and only to a
                // non-empty cached name. The loop stops at the first match, so at most one span is
                // renamed.
                if (!TextUtils.isEmpty(AppConfig.serviceName) && AppConfig.serviceName.equals(text)) {
                    if (!TextUtils.isEmpty(serviceNameStr)) {
                        Log.i(logTag, "URLSpan text1：" + text);
                        builder = builder.replace(start, end, serviceNameStr);
                    }
                    break;
                }
            }

            //循环遍历 URLSpans
            urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
            for (URLSpan urlSpan : urlSpans) {
                int start = builder.getSpanStart(urlSpan);
                int end = builder.getSpanEnd(urlSpan);
                String text = builder.subSequence(start, end).toString();
                // The same renaming is done for the privacy link, matched against
                // AppConfig.privacyName and renamed to the cached privacy name.
                if (!TextUtils.isEmpty(AppConfig.privacyName) && AppConfig.privacyName.equals(text)) {
                    if (!TextUtils.isEmpty(privacyNameStr)) {
                        Log.i(logTag, "URLSpan text2：" + text);
                        builder = builder.replace(start, end, privacyNameStr);
                    }
                    break;
                }
            }
            userProtocolText.setText(builder);
            // LinkMovementMethod is what routes taps on the text to the spans' onClick methods;
            // without it the spans would only change colour.
            userProtocolText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (ArrayIndexOutOfBoundsException e) {
            // 可能会抛出的异常，需要处理
            e.printStackTrace();
        } catch (Exception e) {
            // 可能会抛出的异常，需要处理
            e.printStackTrace();
        }
    }

    public final void initPasswordToggle() {
        // The image's selected state records whether the password is visible. It starts
        // unselected, so the first tap reveals the password.
        ImageView toggle = findViewById(R.id.iv_qc_show_pwd1);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean show = toggle.isSelected();
                // When the image is not selected, the password is shown as plain text; when it is
                // selected, it is masked again.
                passwordInput.setTransformationMethod(!show
                        ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                toggle.setSelected(!show);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one onClickNextStepBtn uses to open RealNameActivity. Any other
        // result, or a cancelled one, leaves the stored details unchanged.
        if(resultCode == RESULT_OK && requestCode == 100) {
            realName = data.getStringExtra("name");
            idCardNo = data.getStringExtra("id_card_no");
            birthday = data.getStringExtra("birthday");
            address = data.getStringExtra("address");
            phone = data.getStringExtra("phone");
            email = data.getStringExtra("email");
            idCardDate = data.getStringExtra("idcard_date");
            idCardOrgan = data.getStringExtra("idcard_organ");
            // Submitting straight away continues the registration. By this point the next-step tap
            // is normally more than 500 ms old, so isFastClick lets the call through.
            final View view = findViewById(R.id.btn_submit);
            onClickRegisterBtn(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_register);
        // The activity is registered with ActivityUtil only here. onConfigurationChanged rebuilds
        // the views without registering again.
        ActivityUtil.addActivity(this);
        setLogoBackground();
        titleView = findViewById(R.id.title);
        submitButton = findViewById(R.id.btn_submit);
        nextStepButton = findViewById(R.id.btn_next_step);
        nextStepButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_next_step, "qc_sdk_next_step"));
        emailInput = findViewById(R.id.input_account2);
        emailInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_email, "qc_sdk_input_email"));
        codeInput = findViewById(R.id.input_security_code2);
        codeInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));
        captchaButton = findViewById(R.id.btn_CAPTCHA_via_email0);
        captchaButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));
        userProtocolText = findViewById(R.id.user_protocol);
        userProtocolText.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_protocol_accept_protocol, "qc_sdk_protocol_accept_protocol"));
        passwordInput = findViewById(R.id.input_password2);
        passwordInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));
        protocolCheckBox = findViewById(R.id.check_box_protocol);
        Button btnExistAccount = findViewById(R.id.btn_exist_account);
        btnExistAccount.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_account_have, "qc_sdk_account_have"));

        // 保存 progressView 和 overlayView 的引用
        progressView = findViewById(R.id.progress_rLayout);
        // progressView is hidden again by finishWithResult and shown by onClickRegisterBtn while a
        // request runs.
        overlayView = findViewById(android.R.id.content);

        initPasswordToggle();
        loadAgreementConfig();

        Intent intent = getIntent();
        // Vietnamese with a verified config goes through the real-name step, so the next-step
        // button replaces the submit button. Mode 3 below overrides this and always shows the
        // submit button.
        if ("vi-vn".equals(AppLanguageUtils.getCurAppLanguage()) && AppConfig.isVerified == 1) {
            submitButton.setVisibility(View.GONE);
            nextStepButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
            nextStepButton.setVisibility(View.GONE);
        }
        if (intent != null) {
            final int mode = intent.getIntExtra("mode", 0);
            // Mode 3 relabels the screen for binding an email. Every other mode, including the
            // default 0, gets the registration title and button label.
            if (mode == 3) {
                submitButton.setVisibility(View.VISIBLE);
                nextStepButton.setVisibility(View.GONE);
                titleView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_email2, "qc_sdk_bind_email2"));
                submitButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind, "qc_sdk_bind"));
            } else {
                titleView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_register_title, "qc_sdk_register_title"));
                submitButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_register, "qc_sdk_register"));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A new layout replaces every view, so all fields are looked up again and typed input is
        // put back on the new fields at the end. The activity is not registered with ActivityUtil
        // a second time.
        EditText oldEmailInput = emailInput, oldCodeInput = codeInput, oldPasswordInput = passwordInput;
        this.setContentView(R.layout.qc_activity_register);

        titleView = findViewById(R.id.title);
        submitButton = findViewById(R.id.btn_submit);
        nextStepButton = findViewById(R.id.btn_next_step);
        nextStepButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_next_step, "qc_sdk_next_step"));
        emailInput = findViewById(R.id.input_account2);
        emailInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_email, "qc_sdk_input_email"));
        codeInput = findViewById(R.id.input_security_code2);
        codeInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));
        captchaButton = findViewById(R.id.btn_CAPTCHA_via_email0);
        captchaButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));
        // The new button shows the resend countdown that is running, as on resume.
        ResendTimer.primary.updateButton(captchaButton, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));
        userProtocolText = findViewById(R.id.user_protocol);
        userProtocolText.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_protocol_accept_protocol, "qc_sdk_protocol_accept_protocol"));
        passwordInput = findViewById(R.id.input_password2);
        passwordInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));
        protocolCheckBox = findViewById(R.id.check_box_protocol);
        Button btnExistAccount = findViewById(R.id.btn_exist_account);
        btnExistAccount.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_account_have, "qc_sdk_account_have"));

        // 保存 progressView 和 overlayView 的引用
        progressView = findViewById(R.id.progress_rLayout);
        overlayView = findViewById(android.R.id.content);

        initPasswordToggle();
        loadAgreementConfig();

        Intent intent = getIntent();
        if ("vi-vn".equals(AppLanguageUtils.getCurAppLanguage()) && AppConfig.isVerified == 1) {
            submitButton.setVisibility(View.GONE);
            nextStepButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
            nextStepButton.setVisibility(View.GONE);
        }
        if (intent != null) {
            final int mode = intent.getIntExtra("mode", 0);
            if (mode == 3) {
                submitButton.setVisibility(View.VISIBLE);
                nextStepButton.setVisibility(View.GONE);
                titleView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_email2, "qc_sdk_bind_email2"));
                submitButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind, "qc_sdk_bind"));
            } else {
                titleView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_register_title, "qc_sdk_register_title"));
                submitButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_register, "qc_sdk_register"));
            }
        }
        // Typed text is copied from the views of the old layout, which were captured before
        // setContentView replaced them.
        emailInput.setText(oldEmailInput.getText());
        codeInput.setText(oldCodeInput.getText());
        passwordInput.setText(oldPasswordInput.getText());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the captcha button in line with the shared countdown, which may have moved on
        // while the screen was paused.
        ResendTimer.primary.updateButton(captchaButton, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"));

        // Combined with the call in onCreate, a fresh start fetches the agreement config twice.
        loadAgreementConfig();
    }

    public void onClickCheckBox(View view)
    {
        // Flips the checkbox, so a tap elsewhere on the row behaves like a tap on the box.
        protocolCheckBox.setChecked(!protocolCheckBox.isChecked());
    }

    @Override
    public void onClickBlank(View view)
    {
        super.onClickBlank(view);
        emailInput.clearFocus();
        passwordInput.clearFocus();
    }

    public void onClickCAPTCHAViaEmail2(View view)
    {
        String emailString = emailInput.getText().toString();
        // The email field is marked only when it is empty; a badly formed address shows a toast
        // but is not marked.
        emailInput.setSelected(TextUtils.isEmpty(emailString));
        if (TextUtils.isEmpty(emailString)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_email, "qc_sdk_input_email"));
        } else if (!TextUtils.isEmpty(emailString) && Pattern.matches("^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", emailString)) {
            // 发送验证码
            HashMap<String, String> args = new HashMap<>();
            args.put("email", emailString);
            // The request carries the typed email and the current token from AccountManager, sent
            // for the Register action over the email channel. The label is passed along,
            // presumably so the button can show it once the countdown ends.
            args.put("jwt", AccountManager.INSTANCE.getToken());
            CallbackDispatcher.sendVerifyCode(AccountAction.Register, CaptchaChannel.Email, args, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"), null);
        } else {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_email_format_illegal, "qc_sdk_email_format_illegal"));
        }
    }

    public void onClickNextStepBtn(View view) {
        // 判断是否快速点击
        if (isFastClick()) {
            return;
        }
        String emailString = emailInput.getText().toString();
        String codeString = codeInput.getText().toString();
        String passwordString = passwordInput.getText().toString();

        // Checks run in a fixed order, and only the first failure is reported: email present,
        // email format, code present, password present, password length, agreement ticked.
        if (TextUtils.isEmpty(emailString)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_email, "qc_sdk_input_email"));
            lastAlertTime = 0;
        } else if (!TextUtils.isEmpty(emailString) && !Pattern.matches("^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", emailString)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_email_format_illegal, "qc_sdk_email_format_illegal"));
            lastAlertTime = 0;
            emailInput.setSelected(true);
        } else {
            emailInput.setSelected(false);
            if (TextUtils.isEmpty(codeString)) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));
                lastAlertTime = 0;
            } else if (TextUtils.isEmpty(passwordString)) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));
                passwordInput.setSelected(true);
                lastAlertTime = 0;
            } else if (passwordString.length() < 6 || passwordString.length() > 32) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_password_number, "qc_sdk_msg_password_number"));
                lastAlertTime = 0;
            } else {
                passwordInput.setSelected(false);
                if (!protocolCheckBox.isChecked()) {   // 未勾选协议
                    ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_please_agree_user_protocol, "qc_sdk_msg_please_agree_user_protocol"));
                    lastAlertTime = 0;
                } else {
                    // Only non-empty stored details are forwarded, so a first visit opens
                    // RealNameActivity blank and a later visit prefills it with the details
                    // returned earlier.
                    Intent intent = new Intent(this, RealNameActivity.class);
                    if (!TextUtils.isEmpty(realName))     { intent.putExtra("name", realName); }
                    if (!TextUtils.isEmpty(idCardNo))     { intent.putExtra("id_card", idCardNo); }
                    if (!TextUtils.isEmpty(birthday))     { intent.putExtra("birthday", birthday); }
                    if (!TextUtils.isEmpty(address))      { intent.putExtra("address", address); }
                    if (!TextUtils.isEmpty(phone))        { intent.putExtra("phone", phone); }
                    if (!TextUtils.isEmpty(email))        { intent.putExtra("email", email); }
                    if (!TextUtils.isEmpty(idCardDate))   { intent.putExtra("id_card_date", idCardDate); }
                    if (!TextUtils.isEmpty(idCardOrgan))  { intent.putExtra("id_card_authority", idCardOrgan); }
                    ActivityUtil.start(this, intent, 100);
                }
            }
        }
    }

    public void onClickRegisterBtn(View view) {// 注册按钮
        // 判断是否快速点击
        if (isFastClick()) {
            return;
        }
        String emailString = emailInput.getText().toString();
        String codeString = codeInput.getText().toString();
        String passwordString = passwordInput.getText().toString();

        // Uses the same checks, in the same order, as onClickNextStepBtn.
        if (TextUtils.isEmpty(emailString)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_email, "qc_sdk_input_email"));
        } else if (!TextUtils.isEmpty(emailString) && !Pattern.matches("^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", emailString)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_email_format_illegal, "qc_sdk_email_format_illegal"));
            emailInput.setSelected(true);
        } else {
            emailInput.setSelected(false);
            if (TextUtils.isEmpty(codeString)) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));
            } else if (TextUtils.isEmpty(passwordString)) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));
                passwordInput.setSelected(true);
            } else if (passwordString.length() < 6 || passwordString.length() > 32) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_password_number, "qc_sdk_msg_password_number"));
            } else {
                passwordInput.setSelected(false);
                if (!protocolCheckBox.isChecked()) {   // 未勾选协议
                    ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_please_agree_user_protocol, "qc_sdk_msg_please_agree_user_protocol"));
                } else {
                    Intent intent = getIntent();
                    if (intent != null) {
                        final int mode = intent.getIntExtra("mode", 0);
                        Account account = new Account();
                        // The typed email and password travel to registerAccount in the Account
                        // object's sessionId and avatarUrl fields.
                        account.sessionId = emailString;
                        account.avatarUrl = passwordString;
                        // 显示进度条
                        progressView.setVisibility(View.VISIBLE);

                        // 调用隐藏键盘的方法
                        onClickBlank(view);

                        // Mode 0 registers with the real-name details, which are still null unless
                        // RealNameActivity returned them. Modes 2 and 3 mark the account frozen
                        // and pass null for all real-name details. Any other mode shows the
                        // progress view and makes no call.
                        if (mode == 0) {//注册
                            AccountManager.INSTANCE.registerAccount(this, mode, codeString, realName, idCardNo, birthday, address, phone, email, idCardDate, idCardOrgan, account);
                        } else if (mode == 2 || mode == 3) { //绑定
                            account.frozen = true;
                            AccountManager.INSTANCE.registerAccount(this, mode, codeString, null, null, null, null, null, null, null, null, account);
                        }
                    }
                }
            }
        }
    }

    public void onClickHaveAccount(View view) {
        // 判断是否快速点击
        if (isFastClick()) {
            return;
        }
        Intent intent = getIntent();
        final int mode = intent.getIntExtra("mode", 0);
        // In modes 2 and 3, BindAccountActivity is opened with the same mode, and this screen
        // stays open. In every other mode the user is taken back by closing this screen.
        if(mode == 2) {
            intent = new Intent(this, BindAccountActivity.class);
            intent.putExtra("mode", 2);
            ActivityUtil.start(this, intent);
        } else if(mode == 3) {
            intent = new Intent(this, BindAccountActivity.class);
            intent.putExtra("mode", 3);
            ActivityUtil.start(this, intent);
        } else {
            ActivityUtil.finish(this);
        }
    }

    public void onClickProtocol(View view) {
        // 判断是否快速点击
        if (isFastClick()) {
            return;
        }
        // A non-empty cached URL or name wins over the built default. With an empty cache, the
        // language-based URL and the localized title are used.
        String serviceUrlString = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_service_url");
        String serviceNameString = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_service_name");
        String serviceAgreementUrl = String.format(Locale.getDefault(), "https://terms.example/%s/service_agreement.html", appLanguage);
        String strTaiwan = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
        if ("3".equals(strTaiwan)) {
            serviceAgreementUrl = AppConfig.serviceUrl;
        }

        // With appLanguage "en-us" and no cached URL, this opens the default pattern with "en-us"
        // inserted. For the special edition, AppConfig.serviceUrl is opened instead.
        String urlString = TextUtils.isEmpty(serviceUrlString) ? serviceAgreementUrl : serviceUrlString;
        String drawableString = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_protocol_service, "qc_sdk_protocol_service");
        if(!TextUtils.isEmpty(serviceNameString)) {
            drawableString = serviceNameString;
        }
        ActivityUtil.openWebView(urlString, drawableString, this);
    }

    public void onClickProtocol2(View view) {
        // 判断是否快速点击
        if (isFastClick()) {
            return;
        }
        // Mirrors onClickProtocol for the privacy policy: the cached URL and name come first, then
        // the built default, then AppConfig.privacyUrl for the special edition.
        String privacyUrlString = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_privacy_url");
        String privacyNameString = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_privacy_name");
        String privacyPolicyUrl = String.format(Locale.getDefault(), "https://terms.example/%s/privacy_policy.html", appLanguage);
        String strTaiwan = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
        if ("3".equals(strTaiwan)) {
            privacyPolicyUrl = AppConfig.privacyUrl;
        }

        String urlString = TextUtils.isEmpty(privacyUrlString) ? privacyPolicyUrl : privacyUrlString;
        String drawableString = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_protocol_privacy, "qc_sdk_protocol_privacy");
        if(!TextUtils.isEmpty(privacyNameString)) {
            drawableString = privacyNameString;
        }
        ActivityUtil.openWebView(urlString, drawableString, this);
    }

    public void onClickProtocol3(View view) {
        // 判断是否快速点击
        if (isFastClick()) {
            return;
        }
        // Opens a fixed page with a fixed title. It is reached only from the second agreement link
        // when the app language is ja-jp.
        String commercialLawUrl = String.format(Locale.getDefault(), "https://pay.example/serviceaccount", appLanguage);
        ActivityUtil.openWebView(commercialLawUrl, "「Exampleアカウント利用規約」", this);
    }
}
