/*
 * Builds the account-binding screen and its support, agreement, logout and log-off entries. In
 * onCreate it adds itself to CallbackRegistry.callbacks and fills every label through initTexts;
 * each onResume redraws the page through refreshBindView, which finishes by calling
 * showNullBindLayouts to level the two columns. initTexts must run before refreshBindView, because
 * it looks up the two account TextViews that refreshBindView writes; onConfigurationChanged
 * repeats that order after inflating the layout again. What is shown depends on the mode held in
 * initialMode and currentMode, on the static AppConfig switches and on the shared
 * AccountManager.INSTANCE. Click handlers, mostly guarded by isFastClick, open other SDK screens,
 * web pages or external browsers.
 */
package com.privirix.qcsdk.abroad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.SkuDetails;
import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.QCPlatformEx;
import com.privirix.qcsdk.abroad.QCSDKCallback;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.Account;
import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.auth.CallbackDispatcher;
import com.privirix.qcsdk.auth.CallbackRegistry;
import com.privirix.qcsdk.auth.QCAlertDialog;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Screen for binding the current session to other sign-in channels, with support, agreement,
 * logout and logoff entries. It implements QCSDKCallback only so it can be added to
 * CallbackRegistry.callbacks; every callback here is a no-op.
 */
public class BindActivity extends QCBaseActivity implements QCSDKCallback {
    /**
     * Shows the platform id in one column. It is assigned in initTexts, so it is null until
     * initTexts has run after each setContentView.
     */
    public TextView currentAcctView;
    /**
     * Second copy of the platform id, shown in the other sub-layout. It is also assigned in
     * initTexts.
     */
    public TextView currentAcct2View;
    /**
     * Mode the screen was opened with: read from the intent extra "mode" in onCreate (default 0)
     * and forced to 2 when no account is logged in. onClickTrdSwitchBtn checks it to decide
     * whether switching to mode 1 is allowed.
     */
    public int initialMode = 2;
    /**
     * Mode currently drawn by refreshBindView: 0 shows the bind sub-layout, 1 the other sub-layout
     * with both tabs, and 2 the other sub-layout with the bind tab hidden. It is kept so that
     * resume and configuration changes redraw the same mode.
     */
    public int currentMode = 2;
    /**
     * Language code captured when the activity object is built. It is inserted into the agreement
     * and log-off URLs and is not read again anywhere else in this class.
     */
    public String language = AppLanguageUtils.getCurAppLanguage();

    /**
     * Debounce shared by the click handlers. It returns true when less than 500 ms have passed
     * since the previous call, and it updates the static lastAlertTime either way. Example: taps
     * at 1000, 1300 and 1900 ms give false, true, false, because each tap is measured from the one
     * just before it. Since the timestamp is static, a tap on one button also blocks a different
     * button within that window.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick = currentTime - lastAlertTime < 500L;
        lastAlertTime = currentTime;
        return isFastClick;
    }

    /**
     * Redraws the tabs and rows for viewMode from AccountManager.INSTANCE and the AppConfig
     * switches, then pads the columns. Only mode 0 refreshes the per-channel bound or unbound
     * labels and row visibility; the other modes only swap which sub-layout and tab underline are
     * visible.
     */
    public final void refreshBindView(int viewMode) {
        AccountManager local = AccountManager.INSTANCE;
        String account;
        // Reads platformId while holding the lock of the AccountManager instance, the same monitor
        // initTexts uses for this read.
        synchronized (local) {
            account = local.loginInfo.platformId;
        }
        // TextUtils.isEmpty covers both null and "", so either case ends up as an empty label.
        currentAcctView.setText(TextUtils.isEmpty(account)
                ? ""
                : account);

        currentAcct2View.setText(TextUtils.isEmpty(account)
                ? ""
                : account);

        View pwdEnterLayout = findViewById(R.id.layout_switch_pwd_login);
        Button pwdEnterBtn = findViewById(R.id.btn_switch_pwd_login);
        pwdEnterBtn.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_account_bind, "qc_sdk_account_bind"));

        View pwdUnderLine = findViewById(R.id.under_line_pwd_login);
        Button trdEnterBtn = findViewById(R.id.btn_switch_trd_login);
        trdEnterBtn.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_other, "qc_sdk_other"));

        View trdUnderLine = findViewById(R.id.under_line_trd_login);
        View qcSubLayout = findViewById(R.id.sub_layout_acct);
        View trdSubLayout = findViewById(R.id.sub_layout_trd);

        // Mode 0 disables and underlines the bind tab, so tapping it again does nothing, while the
        // other tab stays enabled to switch away.
        if (viewMode == 0) {
            pwdEnterLayout.setVisibility(View.VISIBLE);
            qcSubLayout.setVisibility(View.VISIBLE);
            trdSubLayout.setVisibility(View.GONE);
            pwdEnterBtn.setEnabled(false);
            pwdUnderLine.setVisibility(View.VISIBLE);
            trdEnterBtn.setEnabled(true);
            trdUnderLine.setVisibility(View.INVISIBLE);

            // --- 邮箱：未绑定/已绑定 ---
            {
                // 获取已绑定的邮箱
                String email = local.getEmail();

                // 如果开关关闭则邮箱按钮不显示
                findViewById(R.id.layout_privirix_bind).setVisibility(
                        AppConfig.privirixBindSwitch
                                ? View.VISIBLE
                                : View.GONE);
                // 绑定赠送图标
                View imageView = findViewById(R.id.image_privirix_bind_gift);
                // The gift icon is hidden at the start of every redraw and shown again below only
                // when no email is stored and bindGiftSwitch is on, so a later bind removes it on
                // the next resume.
                imageView.setVisibility(View.GONE);

                // This row treats any non-empty stored email as bound; it does not consult
                // isEmailBound, which onClickBindQCEmailBtn checks for non-Normal accounts.
                if (!TextUtils.isEmpty(email)) {
                    // 更新邮箱按钮文本
                    TextView textView = findViewById(R.id.text_privirix_bind_status);
                    textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_success, "qc_sdk_bind_account_success"));
                } else {
                    if (AppConfig.bindGiftSwitch) {
                        // 邮箱未绑定时按开关显示赠送图标
                        imageView.setVisibility(View.VISIBLE);
                    }
                    // 修改绑定状态显示
                    TextView textView = findViewById(R.id.text_privirix_bind_status);
                    textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_none, "qc_sdk_bind_account_none"));
                }
            }

            // --- 谷歌按钮显示，Facebook 绑定状态 ---
            {
                // 如果开关关闭则谷歌按钮不显示
                findViewById(R.id.layout_google_bind).setVisibility(
                        AppConfig.googleBindSwitch
                                ? View.VISIBLE
                                : View.GONE);

                if (local.isFacebookBound()) {
                    // 更新按钮文本
                    TextView textView = findViewById(R.id.text_fb_bind_status);
                    textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_success, "qc_sdk_bind_account_success"));
                } else {
                    // 更新按钮文本
                    TextView textView = findViewById(R.id.text_fb_bind_status);
                    textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_none, "qc_sdk_bind_account_none"));
                }
            }

            // --- Facebook 按钮显示，谷歌绑定状态 ---
            {
                // 如果开关关闭则 facebook 按钮不显示
                findViewById(R.id.layout_fb_bind).setVisibility(
                        AppConfig.facebookBindSwitch
                                ? View.VISIBLE
                                : View.GONE);

                if (local.isGoogleBound()) {
                    // 更新按钮文本
                    TextView textView = findViewById(R.id.text_google_bind_status);
                    textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_success, "qc_sdk_bind_account_success"));
                } else {
                    // 更新按钮文本
                    TextView textView = findViewById(R.id.text_google_bind_status);
                    textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_none, "qc_sdk_bind_account_none"));
                }
            }

            // --- Twitter：未绑定/已绑定 ---
            {
                // 如果开关关闭则 twitter 按钮不显示
                findViewById(R.id.layout_twitter_bind).setVisibility(
                        AppConfig.twitterBindSwitch
                                ? View.VISIBLE
                                : View.GONE);

                if (local.isTwitterBound()) {
                    // 更新按钮文本
                    TextView textView = findViewById(R.id.text_twitter_bind_status);
                    textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_success, "qc_sdk_bind_account_success"));
                } else {
                    // 更新按钮文本
                    TextView textView = findViewById(R.id.text_twitter_bind_status);
                    textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_none, "qc_sdk_bind_account_none"));
                }
            }
            // --- 手机号：未绑定/已绑定 ---
            {
                // 如果开关关闭则手机号按钮不显示
                findViewById(R.id.layout_phone_bind).setVisibility(
                        AppConfig.phoneBindSwitch
                                ? View.VISIBLE
                                : View.GONE);

                // This label depends on isPhoneBound alone, while onClickBindPhoneBtn also
                // requires a non-empty getPhone before it opens BindOhtersActivity.
                if (local.isPhoneBound()) {
                    // 更新按钮文本
                    TextView textView = findViewById(R.id.text_phone_bind_status);
                    textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_success, "qc_sdk_bind_account_success"));
                } else {
                    // 更新按钮文本
                    TextView textView = findViewById(R.id.text_phone_bind_status);
                    textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_none, "qc_sdk_bind_account_none"));
                }
            }
            // --- amazon：未绑定/已绑定 ---
            {
                // 如果开关关闭则 amazon 按钮不显示
                findViewById(R.id.layout_amazon_bind).setVisibility(
                        AppConfig.amazonBindSwitch
                                ? View.VISIBLE
                                : View.GONE);

                if (local.isAmazonBound()) {
                    // 更新按钮文本
                    TextView textView = findViewById(R.id.text_amazon_bind_status);
                    textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_success, "qc_sdk_bind_account_success"));
                } else {
                    // 更新按钮文本
                    TextView textView = findViewById(R.id.text_amazon_bind_status);
                    textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_none, "qc_sdk_bind_account_none"));
                }
            }
        } else {
            // Modes 1 and 2 share the other sub-layout; only mode 1 keeps the bind tab visible so
            // the user can switch back. Any viewMode other than 0 or 1 is drawn like 2.
            if (viewMode == 1) {
                pwdEnterLayout.setVisibility(View.VISIBLE);
            } else {
                pwdEnterLayout.setVisibility(View.GONE);
            }

            qcSubLayout.setVisibility(View.GONE);
            trdSubLayout.setVisibility(View.VISIBLE);
            pwdEnterBtn.setEnabled(true);
            pwdUnderLine.setVisibility(View.INVISIBLE);
            trdEnterBtn.setEnabled(false);
            trdUnderLine.setVisibility(View.VISIBLE);
        }

        // Runs after the visibility changes above; showNullBindLayouts returns at once in mode 2.
        showNullBindLayouts(viewMode);
    }

    /**
     * Number of bind-channel switches that are on in AppConfig, recounted by each
     * showNullBindLayouts call outside mode 2; it ranges from 0 to 6.
     */
    public int bindSwitchCount = 0;
    /**
     * Number of entries in the other column: 4 fixed plus up to 5 optional ones, so it ranges from
     * 4 to 9. It is set together with bindSwitchCount.
     */
    public int entryCount = 0;

    /**
     * Pads the shorter of the two columns with blank placeholder layouts so the columns stay
     * level. Mode 2 gets no padding. Each pass first hides the fillers an earlier pass showed.
     */
    public final void showNullBindLayouts(int viewMode) {
        if (viewMode == 2) {
            return;
        }
        // All eleven fillers are hidden first, so a redraw after the switches change never leaves
        // old padding visible.
        for (int id : new int[]{R.id.layout_null_bind1, R.id.layout_null_bind2, R.id.layout_null_bind3, R.id.layout_null_bind4, R.id.layout_null_bind5,
                R.id.layout_null_bind6, R.id.layout_null_bind7, R.id.layout_null_bind8, R.id.layout_null_bind9, R.id.layout_null_bind10, R.id.layout_null_bind11}) {
            findViewById(id).setVisibility(View.GONE);
        }

        // Each optional test here matches the visibility rule initTexts applies to the same row,
        // so the count equals the optional rows actually shown.
        int totalCount = 0;
        if (AppConfig.qiyuSwitch) {
            totalCount += 1;
        }
        if (AppConfig.aihelpSwitch) {
            totalCount += 1;
        }
        if (AppConfig.worksheetSwitch && !TextUtils.isEmpty(AppConfig.worksheetUrl)) {
            totalCount += 1;
        }
        if (!TextUtils.isEmpty(AppConfig.disableUrl)) {
            totalCount += 1;
        }
        if (AppConfig.lineSwitch) {
            totalCount += 1;
        }
        // 固定计入 4 项
        totalCount += 4;
        entryCount = totalCount;

        // Counts the same six switches that refreshBindView uses in mode 0 to show or hide each
        // bind row.
        int bindCount = 0;

        if (AppConfig.privirixBindSwitch) {
            ++bindCount;
        }
        if (AppConfig.googleBindSwitch) {
            ++bindCount;
        }
        if (AppConfig.facebookBindSwitch) {
            ++bindCount;
        }
        if (AppConfig.twitterBindSwitch) {
            ++bindCount;
        }
        if (AppConfig.phoneBindSwitch) {
            ++bindCount;
        }

        if (AppConfig.amazonBindSwitch) {
            ++bindCount;
        }

        bindSwitchCount = bindCount;

        // When the bind column is shorter, fillers 1 to 9 cover the gap. entryCount is 4 to 9 and
        // bindSwitchCount is 0 or more, so the gap is 1 to 9 and every value has a case. Example:
        // qiyu and aihelp on give 6 entries; privirix, google and facebook on give 3 bind rows;
        // the gap of 3 shows fillers 1, 2 and 3.
        if (bindSwitchCount < entryCount) {
            int btnCount = totalCount - bindCount;
            switch (btnCount) {
                case 1:
                    findViewById(R.id.layout_null_bind1).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    findViewById(R.id.layout_null_bind1).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind2).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    findViewById(R.id.layout_null_bind1).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind2).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind3).setVisibility(View.VISIBLE);
                    break;
                case 4:
                    findViewById(R.id.layout_null_bind1).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind2).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind3).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind4).setVisibility(View.VISIBLE);
                    break;
                case 5:
                    findViewById(R.id.layout_null_bind1).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind2).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind3).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind4).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind5).setVisibility(View.VISIBLE);
                    break;
                case 6:
                    findViewById(R.id.layout_null_bind1).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind2).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind3).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind4).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind5).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind6).setVisibility(View.VISIBLE);
                    break;
                case 7:
                    findViewById(R.id.layout_null_bind1).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind2).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind3).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind4).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind5).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind6).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind7).setVisibility(View.VISIBLE);
                    break;
                case 8:
                    findViewById(R.id.layout_null_bind1).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind2).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind3).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind4).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind5).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind6).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind7).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind8).setVisibility(View.VISIBLE);
                    break;
                case 9:
                    findViewById(R.id.layout_null_bind1).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind2).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind3).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind4).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind5).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind6).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind7).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind8).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind9).setVisibility(View.VISIBLE);
                    break;
            }
        } else if (bindSwitchCount > entryCount) {
            int btnCount = bindSwitchCount - totalCount;
            switch (btnCount) {
                case 1:
                    findViewById(R.id.layout_null_bind10).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    findViewById(R.id.layout_null_bind10).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_null_bind11).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void initSuccess() {
    }

    @Override
    public void initFail() {
    }

    @Override
    public void onBindAccountSuccess(JSONObject result) {
    }

    @Override
    public void onLoginSuccess(JSONObject result) {
    }

    @Override
    public void onLoginCancel() {
    }

    @Override
    public void onLoginFail() {
    }

    @Override
    public void onLogoutSuccess(JSONObject result) {
    }

    @Override
    public void onReviewFlowResult(boolean result) {
    }

    @Override
    public void iapPurchaseCallback(JSONObject result) {
    }

    @Override
    public void iabPurchaseCallback(JSONObject result) {
    }

    @Override
    public void onIapQuerySkuDetailsSuccess(List<Product> products) {
    }

    @Override
    public void onIapQuerySkuDetailsUnavailable(List<String> queryResult) {
    }

    @Override
    public void onIapQuerySkuDetailsFail() {
    }

    @Override
    public void onIabQuerySkuDetailsSuccess(List<SkuDetails> skuDetails) {
    }

    @Override
    public void onIabQuerySkuDetailsFail(List<String> failReason) {
    }

    @Override
    public void lineShareCallback(JSONObject result) {
    }

    @Override
    public void instagramShareCallback(JSONObject result) {
    }

    @Override
    public void sendShareCallback(JSONObject result) {
    }

    @Override
    public void fbShareLinkCallback(JSONObject result) {
    }

    @Override
    public void fbShareVideoCallback(JSONObject result) {
    }

    @Override
    public void fbShareMediaCallback(JSONObject result) {
    }

    @Override
    public void fbSharePhotoCallback(JSONObject result) {
    }

    @Override
    public void tiktokShareCallback(JSONObject result) {
    }

    @Override
    public void twShareLinkCallback(JSONObject result) {
    }

    @Override
    public void onServiceMsgUnreadCountChanged(int unreadMsgCount) {
    }

    @Override
    public void checkPrivacySuccess() {
    }

    @Override
    public void checkPrivacyFail() {
    }

    /**
     * Opens the privacy page in the SDK web view. The cached URL and name in the AgreementUrlCache
     * secure preferences take precedence. Without them, the URL comes from the language template,
     * or from AppConfig.privacyUrl when the string qc_is_tw_special_edition is "3", and the title
     * comes from the localized privacy string.
     */
    public void onClickProtocol3(View v) {
        if (isFastClick()) {
            return;
        }
        // URL and name are read under separate keys, so each falls back on its own; a cached URL
        // can appear with the default title.
        String urlSave = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_privacy_url");
        String nameSave = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_privacy_name");
        String urlLocale = String.format(Locale.getDefault(), "https://law.agreements.example/%s/privacy_policy.html", this.language);
        // Only the exact value "3" selects the AppConfig URL; any other or missing value keeps the
        // language template.
        if ("3".equals(ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition"))) {
            urlLocale = AppConfig.privacyUrl;
        }

        // Only an empty cached URL falls back, so a cached URL wins even in the special edition.
        String url = TextUtils.isEmpty(urlSave)
                ? urlLocale
                : urlSave;
        String agreement = TextUtils.isEmpty(nameSave)
                ? ActivityUtil.getLocalizedString(this, R.string.qc_sdk_protocol_privacy, "qc_sdk_protocol_privacy")
                : nameSave;

        ActivityUtil.openWebView(url, agreement, this);
    }

    /**
     * Same lookup as onClickProtocol3, using the service keys, the service template and
     * AppConfig.serviceUrl.
     */
    public void onClickProtocol(View v) {
        if (isFastClick()) {
            return;
        }
        String urlSave = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_service_url");
        String nameSave = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache", "agreement_service_name");
        String urlLocale = String.format(Locale.getDefault(), "https://law.agreements.example/%s/service_agreement.html", this.language);
        if ("3".equals(ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition"))) {
            urlLocale = AppConfig.serviceUrl;
        }
        String url = TextUtils.isEmpty(urlSave)
                ? urlLocale
                : urlSave;
        String agreement = TextUtils.isEmpty(nameSave)
                ? ActivityUtil.getLocalizedString(this, R.string.qc_sdk_protocol_service, "qc_sdk_protocol_service")
                : nameSave;

        ActivityUtil.openWebView(url, agreement, this);
    }

    /**
     * Hands joining the Line group to QCPlatformEx; the row is visible only when
     * AppConfig.lineSwitch is on.
     */
    public void onClickLineAddBtn(View v) {
        if (isFastClick()) {
            return;
        }
        QCPlatformEx.getInstance().joinLineGroup(this);
    }

    /**
     * Logs out, closes this screen, then fetches the config again. The fetch result is only logged
     * and does not touch this activity.
     */
    public void onClickLogoutBtn(View v) {
        if (isFastClick()) {
            return;
        }
        QCPlatformEx.getInstance().logout();
        ActivityUtil.finish(this);
        // The callback moves to the UI thread before logging, and a null result is ignored.
        AppConfig.fetchConfig(result -> ActivityUtil.runOnUIThread(new Runnable() {
            public void run() {
                if (result != null) {
                    Log.i("BindActivity", "fetch_config initSuccess");
                }
            }
        }));
    }

    public void onClickLogoffBtn(View v) {
        if (isFastClick()) {
            return;
        }
        // The template appends a query parameter with "&", so the log-off URL (AppConfig.disableUrl) is
        // expected to already carry a query string. It goes in as an argument, so a '%' inside it
        // stays as it is. This entry is shown only when it is non-empty.
        String urlTemplate = "%s&language=%s";
        String url = String.format(Locale.getDefault(), urlTemplate, AppConfig.disableUrl, language);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        this.startActivity(intent);
    }

    /**
     * Switches to mode 1, which keeps the bind tab visible. A screen opened in mode 2 ignores this
     * and stays without the bind tab. This handler is not debounced.
     */
    public void onClickTrdSwitchBtn(View v) {
        if (initialMode == 2) {
            return;
        }
        currentMode = 1;
        refreshBindView(currentMode);
    }

    /**
     * Switches to mode 0 and redraws. It is reachable only through the bind tab, which is hidden
     * in mode 2, and it is not debounced.
     */
    public void onClickBindSwitchBtn(View v) {
        currentMode = 0;
        refreshBindView(currentMode);
    }

    /**
     * Opens BindOhtersActivity with mode 0 for this channel. The handlers below pass 1 for
     * Facebook, 2 for Twitter, 4 for Amazon, and onClickBindPhoneBtn passes 3.
     */
    public void onClickBindGoogleBtn(View v) {
        if (isFastClick()) {
            return;
        }

        Intent intent = new Intent(this, BindOhtersActivity.class);
        intent.putExtra("mode", 0);
        ActivityUtil.start(this, intent);
    }

    public void onClickBindFacebookBtn(View v) {
        if (isFastClick()) {
            return;
        }

        Intent intent = new Intent(this, BindOhtersActivity.class);
        intent.putExtra("mode", 1);
        ActivityUtil.start(this, intent);
    }

    public void onClickBindTwitterBtn(View v) {
        if (isFastClick()) {
            return;
        }

        Intent intent = new Intent(this, BindOhtersActivity.class);
        intent.putExtra("mode", 2);
        ActivityUtil.start(this, intent);
    }

    public void onClickBindAmazonBtn(View v) {
        if (isFastClick()) {
            return;
        }

        Intent intent = new Intent(this, BindOhtersActivity.class);
        intent.putExtra("mode", 4);
        ActivityUtil.start(this, intent);
    }

    /**
     * Chooses the email screen by primary account type. With no login it only shows a toast. For a
     * Normal account, a stored email is shown in a dialog; otherwise BindEmailActivity opens.
     */
    public void onClickBindQCEmailBtn(View v) {
        if (isFastClick()) {
            return;
        }

        AccountManager local = AccountManager.INSTANCE;
        if (local.getPrimaryType() == Account.AccountType.None) {
            String shotTip = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_login_yet_not, "qc_sdk_login_yet_not");
            ActivityUtil.showToast(shotTip);
        } else {
            if (local.getPrimaryType() == Account.AccountType.Normal) {
                String email = local.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    String prompt = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_account_info_email2, "qc_sdk_account_info_email2");
                    QCAlertDialog dialog = QCAlertDialog.createDialog(this, null, prompt + ": " + email);
                    dialog.show();
                } else {
                    ActivityUtil.start(this, BindEmailActivity.class);
                }
            } else {
                // For other account types the isEmailBound flag is checked first. Bound with a
                // stored email shows that email; bound without one opens BindAccountActivity in
                // mode 0; unbound opens RegisterActivity in mode 3.
                if (local.isEmailBound()) {
                    String email = local.getEmail();
                    if (!TextUtils.isEmpty(email)) {
                        String prompt = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_account_info_email2, "qc_sdk_account_info_email2");
                        QCAlertDialog dialog = QCAlertDialog.createDialog(this, null, prompt + ": " + email);
                        dialog.show();
                    } else {
                        Intent intent = new Intent(this, BindAccountActivity.class);
                        intent.putExtra("mode", 0);
                        ActivityUtil.start(this, intent);
                    }
                } else {
                    Intent intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("mode", 3);
                    ActivityUtil.start(this, intent);
                }
            }
        }
    }

    /**
     * With no login only a toast shows. BindOhtersActivity opens in mode 3 only when a phone
     * number is stored, and for a non-PhoneSMS account only when isPhoneBound is also true; every
     * other case opens PhoneActivity in BIND_MODE.
     */
    public void onClickBindPhoneBtn(View v) {
        if (isFastClick()) {
            return;
        }

        AccountManager local = AccountManager.INSTANCE;
        if (local.getPrimaryType() == Account.AccountType.None) {
            String shotTip = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_login_yet_not, "qc_sdk_login_yet_not");
            ActivityUtil.showToast(shotTip);
        } else {
            // For a PhoneSMS primary account the bound flag is not checked, only whether a number
            // is stored.
            if (local.getPrimaryType() == Account.AccountType.PhoneSMS) {
                if (TextUtils.isEmpty(local.getPhone())) {
                    Intent intent = new Intent(this, PhoneActivity.class);
                    intent.putExtra("mode", PhoneActivity.BIND_MODE);
                    ActivityUtil.start(this, intent);
                } else {
                    Intent intent = new Intent(this, BindOhtersActivity.class);
                    intent.putExtra("mode", 3);
                    ActivityUtil.start(this, intent);
                }
            } else {
                if (!local.isPhoneBound()) {
                    Intent intent = new Intent(this, PhoneActivity.class);
                    intent.putExtra("mode", PhoneActivity.BIND_MODE);
                    ActivityUtil.start(this, intent);
                } else {
                    if (TextUtils.isEmpty(local.getPhone())) {
                        Intent intent = new Intent(this, PhoneActivity.class);
                        intent.putExtra("mode", PhoneActivity.BIND_MODE);
                        ActivityUtil.start(this, intent);
                    } else {
                        Intent intent = new Intent(this, BindOhtersActivity.class);
                        intent.putExtra("mode", 3);
                        ActivityUtil.start(this, intent);
                    }
                }
            }
        }
    }

    /**
     * The layout is inflated again for the new configuration, so initTexts must run before
     * refreshBindView to look up the new account views and reapply labels and visibility.
     * currentMode keeps the tab the user was on.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.qc_activity_bind);
        initTexts();
        refreshBindView(currentMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_bind);
        // The contains check keeps this instance from being added twice; onDestroy removes it
        // again.
        if (!CallbackRegistry.callbacks.contains(this)) {
            CallbackRegistry.callbacks.add(this);
        }

        setLogoBackground();
        progressView = findViewById(R.id.progress_rLayout);
        overlayView = findViewById(android.R.id.content);
        // The extra defaults to 0, the bind sub-layout; refreshBindView draws any value other than
        // 0 or 1 like 2.
        initialMode = getIntent().getIntExtra("mode", 0);
        AccountManager local = AccountManager.INSTANCE;
        // Without a logged-in account the screen is drawn in mode 2, so the bind tab and its
        // sub-layout are not offered, whatever mode the caller asked for.
        if (local.getPrimaryType() == Account.AccountType.None) {
            initialMode = 2;
        }

        // Only labels are set here; the first refreshBindView happens in onResume, which the
        // activity lifecycle runs after onCreate.
        currentMode = initialMode;
        initTexts();
    }

    /**
     * Sets the fixed labels, resets every bind status to the unbound text, looks up the two
     * account TextView fields and shows or hides the optional entries from AppConfig. The next
     * refreshBindView in mode 0 corrects the status labels.
     */
    public final void initTexts() {
        // Set up button texts
        TextView textView = findViewById(R.id.text_sdk_bind_email);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_email2, "qc_sdk_bind_email2"));

        textView = findViewById(R.id.text_privirix_bind_status);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_none, "qc_sdk_bind_account_none"));

        textView = findViewById(R.id.text_sdk_google);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_google, "qc_sdk_google"));

        textView = findViewById(R.id.text_google_bind_status);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_none, "qc_sdk_bind_account_none"));

        textView = findViewById(R.id.text_sdk_facebook);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_facebook, "qc_sdk_facebook"));

        textView = findViewById(R.id.text_fb_bind_status);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_none, "qc_sdk_bind_account_none"));

        textView = findViewById(R.id.text_sdk_twitter);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_twitter, "qc_sdk_twitter"));

        textView = findViewById(R.id.text_twitter_bind_status);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_none, "qc_sdk_bind_account_none"));

        textView = findViewById(R.id.text_sdk_amazon);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_android_amazon, "qc_sdk_android_amazon"));

        textView = findViewById(R.id.text_amazon_bind_status);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_none, "qc_sdk_bind_account_none"));

        textView = findViewById(R.id.text_sdk_phone_number);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_phone_num, "qc_sdk_bind_phone_num"));

        textView = findViewById(R.id.text_phone_bind_status);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_none, "qc_sdk_bind_account_none"));

        currentAcct2View = findViewById(R.id.curr_acct2);

        textView = findViewById(R.id.curr_acct_desc2);

        TextView textView2 = findViewById(R.id.curr_acct_desc);

        AccountManager local = AccountManager.INSTANCE;
        // Without a login both descriptions read as not logged in. Otherwise they become the
        // localized account-id label followed by a colon, and the id itself comes from platformId
        // below.
        if (local.getPrimaryType() == Account.AccountType.None) {
            textView2.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_login_yet_not, "qc_sdk_login_yet_not"));
            textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_login_yet_not, "qc_sdk_login_yet_not"));
        } else {
            String accountName = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_account_id, "qc_sdk_account_id");
            textView2.setText(accountName + ": ");
            textView.setText(accountName + ": ");
        }

        currentAcctView = findViewById(R.id.curr_acct);
        String userId;
        // Same locked read of platformId as in refreshBindView; a null or empty id gives a blank
        // label.
        synchronized (local) {
            userId = local.loginInfo.platformId;
        }
        currentAcctView.setText(TextUtils.isEmpty(userId)
                ? ""
                : userId);

        currentAcct2View.setText(TextUtils.isEmpty(userId)
                ? ""
                : userId);

        textView = findViewById(R.id.text_privirix_kf1);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_chart_service, "qc_sdk_chart_service"));

        textView = findViewById(R.id.text_privirix_kf2);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_chart_service, "qc_sdk_chart_service"));

        textView = findViewById(R.id.text_privirix_kf3);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_chart_service, "qc_sdk_chart_service"));

        textView = findViewById(R.id.text_terms_of_use);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_terms_of_use, "qc_sdk_terms_of_use"));

        textView = findViewById(R.id.text_privacy_agreement);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_privacy_agreement, "qc_sdk_privacy_agreement"));

        textView = findViewById(R.id.text_line_add);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_line_add, "qc_sdk_line_add"));

        textView = findViewById(R.id.text_logout);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_logout, "qc_sdk_logout"));

        textView = findViewById(R.id.text_log_off);
        textView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_log_off, "qc_sdk_log_off"));

        // Each visibility rule below must stay in step with the count in showNullBindLayouts, or
        // the filler padding no longer matches the rows shown. The log-off row depends only on a
        // non-empty disableUrl, which onClickLogoffBtn then uses.
        View qiyuBtn = findViewById(R.id.layout_privirix_kf1);
        View aihelpBtn = findViewById(R.id.layout_privirix_kf2);
        View smartbatBtn = findViewById(R.id.layout_privirix_kf3);
        View zxBtn = findViewById(R.id.layout_zx);
        View layout_line_add = findViewById(R.id.layout_line_add);

        // qiyu
        if (AppConfig.qiyuSwitch) {
            qiyuBtn.setVisibility(View.VISIBLE);
        } else {
            qiyuBtn.setVisibility(View.GONE);
        }

        // aihelp
        if (AppConfig.aihelpSwitch) {
            aihelpBtn.setVisibility(View.VISIBLE);
        } else {
            aihelpBtn.setVisibility(View.GONE);
        }

        // worksheet
        if (AppConfig.worksheetSwitch && !TextUtils.isEmpty(AppConfig.worksheetUrl)) {
            smartbatBtn.setVisibility(View.VISIBLE);
        } else {
            smartbatBtn.setVisibility(View.GONE);
        }

        // case zx
        if (!TextUtils.isEmpty(AppConfig.disableUrl)) {
            zxBtn.setVisibility(View.VISIBLE);
        } else {
            zxBtn.setVisibility(View.GONE);
        }

        if (!AppConfig.lineSwitch) {
            layout_line_add.setVisibility(View.GONE);
        } else {
            layout_line_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the chat channel named qiyu through QCPlatform; the row shows only when
     * AppConfig.qiyuSwitch is on.
     */
    public void onClickServiceChart1(View v) {
        if (isFastClick()) {
            return;
        }
        QCPlatform.getInstance().openServiceChat("qiyu");
    }

    /**
     * Same as the handler above for the aihelp channel, whose row depends on
     * AppConfig.aihelpSwitch.
     */
    public void onClickServiceChart2(View v) {
        if (isFastClick()) {
            return;
        }
        QCPlatform.getInstance().openServiceChat("aihelp");
    }

    /**
     * Opens worksheetUrl through a VIEW intent. The row is shown only when worksheetSwitch is on
     * and the URL is non-empty, and the handler does not check that again.
     */
    public void onClickServiceChart3(View v) {
        if (isFastClick()) {
            return;
        }

        String url = AppConfig.worksheetUrl;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        this.startActivity(intent);
    }

    /**
     * Redraws first with the config already in memory, so returning from a bind screen updates the
     * mode-0 status labels at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("BindActivity", " onResume() ");
        refreshBindView(currentMode);
        // Fetch config if it has not been loaded yet
        if (!QCPlatformEx.getInstance().initConfigData) {
            // initConfigData on the shared QCPlatformEx records that a fetch has succeeded. It is
            // set only on a non-null result, so a failed fetch is tried again on the next resume.
            // The second redraw is skipped once the activity is finishing.
            AppConfig.fetchConfig(result -> ActivityUtil.runOnUIThread(new Runnable() {
                public void run() {
                    if (result != null) {
                        Log.i("BindActivity", "fetch_config initSuccess");
                        QCPlatformEx.getInstance().initConfigData = true;
                        if (!isFinishing()) {
                            refreshBindView(currentMode);
                        }
                    }
                }
            }));
        }

        AppConfig.fetchAgreementUrls(result -> {
            if (result != null) {
                ActivityUtil.runOnUIThread(new Runnable() {
                    public void run() {
                        isFinishing();
                    }
                });
            }
        });
    }

    /**
     * Pairs with the registration in onCreate, so the static callback list does not keep holding a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (CallbackRegistry.callbacks.contains(this)) {
            CallbackRegistry.callbacks.remove(this);
        }
    }
}
