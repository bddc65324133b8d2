/*
 * Builds a login screen that lists the sign-in methods enabled in AppConfig and hands the chosen
 * one to AccountManager or to another activity. refreshLoginButtons reads AppConfig switches and
 * order values and turns each enabled method into a LoginButton. It sorts them by order and places
 * them: with three or fewer, each gets a full-width row in the centre layout; with more, the first
 * three get rows and the rest fill fixed compact slots below an "or" divider. The screen is built
 * once on create from whatever config is already loaded, again when AppConfig.fetchConfig returns
 * a result, and again after a configuration change replaces the view tree. Click handlers share
 * the isRapidClick gate and show progressView while a sign-in runs; onActivityResult, and onResume
 * after an Amazon click, hide it and reset the gate. onResume finishes the activity once
 * AccountManager reports a primary account type other than None.
 */
package com.privirix.qcsdk.abroad.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.Account;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.auth.AmazonLoginManager;
import com.privirix.qcsdk.auth.CallbackDispatcher;
import com.privirix.qcsdk.auth.CallbackRegistry;
import com.privirix.qcsdk.auth.FacebookManager;
import com.privirix.qcsdk.auth.GoogleLoginManager;
import com.privirix.qcsdk.auth.ResultCallback;
import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.auth.TwitterDelegate;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Extends QCBaseActivity, which must supply progressView, overlayView, the static lastAlertTime
 * and the onClickBlank and onClickBackButton handlers, since none of them is declared here.
 */
public class Login2Activity extends QCBaseActivity {
    /**
     * Threshold that guestMode must differ from before the guest button is offered.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Divider and compact-slot layouts, looked up again on every refreshLoginButtons call because
     * onConfigurationChanged replaces the content view; they stay null until the first refresh.
     */
    public LinearLayout underLineLayout;
    public LinearLayout underOrLayout2;
    public LinearLayout fbLoginLayout;
    public LinearLayout twitterLoginLayout;
    public LinearLayout phoneLoginLayout;
    public LinearLayout guestLoginLayout;
    public LinearLayout underOrLayout;
    /**
     * Receives one inflated item_login_layout row per full-width button; it is emptied before each
     * rebuild so rows are not stacked twice.
     */
    public LinearLayout centerLayout;
    /**
     * Created in refreshLoginButtons, so it is null before the first refresh and is only used
     * inside that method.
     */
    public LayoutInflater inflater = null;

    /**
     * Type word of the last sign-in, read from secure prefs on each refresh; each button compares
     * it with its own word to decide whether its red dot shows.
     */
    public String lastLoginType = null;

    /**
     * Set only by onClickAmazonSignIn and cleared in onResume; Amazon is the one flow whose
     * progress view this class hides from onResume instead of onActivityResult.
     */
    public boolean signInInProgress = false;

    /**
     * Holder for one sign-in choice, filled in refreshLoginButtons and read back when views are
     * bound. order is the sort key. The title pair is shown on full-width rows and the label pair
     * on compact slots; each resource id travels with its string key into
     * ActivityUtil.getLocalizedString.
     */
    public class LoginButton{
        public int order;
        public int iconRes;
        public int backgroundRes;
        public int titleRes;
        public String titleKey;
        public int textColorRes;
        /**
         * Pixel size from getDimensionPixelSize, so it is applied with COMPLEX_UNIT_PX; applying
         * it as sp would scale it a second time.
         */
        public int textSize;
        public int labelRes;
        public String labelKey;
        public OnClickListener clickListener;
        /**
         * True when lastLoginType matches this button's type word; it drives the red marker on
         * whichever row or slot the button lands in.
         */
        public boolean showRedDot;
    }

    /**
     * Order matters: the content view must be set before any findViewById, and progressView and
     * overlayView must be assigned before a click can show progress. The first refresh uses the
     * config already in memory, so the screen is usable before the fetch finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_login);
        ActivityUtil.addActivity(this);

        setLogoBackground();

        progressView = findViewById(R.id.progress_rLayout);
        overlayView = findViewById(android.R.id.content);
        refreshLoginButtons();
        // The rebuild touches views, so it is posted through ActivityUtil.runOnUIThread instead of
        // running inside the callback directly.
        AppConfig.fetchConfig(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the first layout as it is; nothing is logged or
                        // shown for it.
                        if (result != null) {
                            Log.i("Login2Activity", "fetch_config initSuccess");
                            // The fetch can return after the user has left, and rebuilding a
                            // finishing activity's views would be wasted work.
                            if (!Login2Activity.this.isFinishing()) {
                                refreshLoginButtons();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * setContentView creates a new view tree, so progressView and overlayView are looked up again
     * and refreshLoginButtons rebinds every layout field and listener. Skipping either step would
     * leave fields pointing at detached views and clicks landing nowhere. ActivityUtil.addActivity
     * is not repeated because the activity instance is the same.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.qc_activity_login);
        progressView = findViewById(R.id.progress_rLayout);
        overlayView = findViewById(android.R.id.content);
        // 屏幕切换，重新绘制两种layout
        refreshLoginButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        AmazonLoginManager.getInstance().onResume();
        // Only true after an Amazon click. Clearing lastAlertTime lets the next tap pass
        // isRapidClick at once, and hiding progressView ends the spinner shown by
        // onClickAmazonSignIn.
        if(signInInProgress) {
            // reset the pending Amazon sign-in state
            signInInProgress = false;
            lastAlertTime = 0;
            progressView.setVisibility(View.GONE);
        }

        // an account is already signed in
        if(AccountManager.INSTANCE.getPrimaryType() != Account.AccountType.None) {
            ActivityUtil.finish(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Every result is offered to the Google, Facebook and Twitter handlers in turn with the same
     * arguments; this method does not check requestCode itself. The rapid-click gate and progress
     * view are then reset whatever the outcome, so a cancelled sign-in still leaves the buttons
     * usable.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleLoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
        TwitterDelegate.getInstance().handleActivityResult(requestCode, resultCode, data);

        lastAlertTime = 0;
        progressView.setVisibility(View.GONE);
    }

    /**
     * Must run on the UI thread after setContentView, since it calls findViewById and casts the
     * results; only btnBack and the logo are null-checked. All layout fields are reassigned here,
     * the enabled list is rebuilt from scratch, sorted and then bound.
     */
    public final void refreshLoginButtons() {
        // btnBack is shown only while configLoaded is false; onKeyDown tests the same flag before
        // passing the back key to the superclass.
        if(AppConfig.configLoaded){
            if(findViewById(R.id.btnBack) != null) {
                findViewById(R.id.btnBack).setVisibility(View.GONE);
            }
        }else{
            if(findViewById(R.id.btnBack) != null) {
                findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
            }
        }
        ((TextView) findViewById(R.id.under_sdk_txt_or)).setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_txt_or, "qc_sdk_txt_or"));
        // Looked up before use below because the view tree may have been replaced since the last
        // refresh.
        centerLayout = findViewById(R.id.center_field);

        ImageView imgLogo = findViewById(R.id.qc_login_image);
        if (imgLogo != null) {
            // The logo is picked by matching AppConfig.companyFlag against three fixed strings.
            // Any other value, including null, gets the default logo, because equals is called on
            // the literal.
            if ("SNELL_GAME".equals(AppConfig.companyFlag)) {
                imgLogo.setImageResource(R.drawable.qc_icon_snellgame_circle_logo);
            } else if ("ULTRA_PLAYER".equals(AppConfig.companyFlag)) {
                imgLogo.setImageResource(R.drawable.qc_icon_ultraplayers_circle_logo);
            } else if ("VISION_NETWORK".equals(AppConfig.companyFlag)) {
                imgLogo.setImageResource(R.drawable.qc_img_circle_logo);
            } else {
                imgLogo.setImageResource(R.drawable.gl_circle_logo);
            }
        }

        underLineLayout = findViewById(R.id.under_line_linear);
        underOrLayout2 = findViewById(R.id.under_or_linear2);
        underOrLayout = findViewById(R.id.under_or_linear);
        fbLoginLayout = findViewById(R.id.fb_login_layout);
        twitterLoginLayout = findViewById(R.id.twitter_login_layout);
        phoneLoginLayout = findViewById(R.id.phone_login_layout);
        guestLoginLayout = findViewById(R.id.guest_login_layout);

        // last_acct_type is read first; last_login_type is the fallback when it is empty or the
        // literal none. For example, a stored google marks only the Google button, and a word that
        // no button uses marks none.
        lastLoginType = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type");
        if(TextUtils.isEmpty(lastLoginType) || lastLoginType.equals("none")){
            lastLoginType = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type");
        }
        Log.i("Login2Activity", " last_login_type: " + lastLoginType);
        inflater = LayoutInflater.from(this);

        // The returned value is not kept; the button list below does not depend on it.
        ActivityUtil.getString(getApplicationContext(), "qc_is_tw_special_edition");
        List<LoginButton> loginButtons = new ArrayList<>();

        // In vi-vn with isVerified equal to 1 the list holds only the account button, and every
        // other switch is ignored. That one-item list then takes the full-row path below.
        String mCurrentLanguage = AppLanguageUtils.getCurAppLanguage();
        if ("vi-vn".equals(mCurrentLanguage) && AppConfig.isVerified == 1) {
            LoginButton login = new LoginButton();
            login.iconRes = R.drawable.qc_img_circle_logo;
            login.backgroundRes = R.drawable.qc_drawable_3rd_login_btn;
            login.order = AppConfig.accountOrder;
            login.titleRes = R.string.qc_sdk_login_qc;
            login.titleKey = "qc_sdk_login_qc";
            login.textColorRes = R.color.qc_white;
            login.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
            login.labelRes = R.string.qc_sdk_account_qc;
            login.labelKey = "qc_sdk_account_qc";
            login.showRedDot = "account".equals(lastLoginType);
            login.clickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClickPwdLogin(v);
                }

            };
            loginButtons.add(login);
        } else {
            // Each enabled switch appends one button in this fixed order: account, Google, Google
            // Game, Amazon, Facebook, Twitter, SMS, guest. The order matters because the later
            // sort is stable and keeps it among equal order values.
            if (AppConfig.accountSwitch) {
                LoginButton login = new LoginButton();
                // vi-vn takes precedence over companyFlag for the icon, so in that language the
                // account icon can differ from the screen logo chosen above.
                if ("vi-vn".equals(mCurrentLanguage)) {
                    login.iconRes = R.drawable.qc_img_circle_logo;
                } else if ("SNELL_GAME".equals(AppConfig.companyFlag)) {
                    login.iconRes = R.drawable.qc_icon_snellgame_circle_logo;
                } else if ("ULTRA_PLAYER".equals(AppConfig.companyFlag)) {
                    login.iconRes = R.drawable.qc_icon_ultraplayers_circle_logo;
                } else if ("VISION_NETWORK".equals(AppConfig.companyFlag)) {
                    login.iconRes = R.drawable.qc_img_circle_logo;
                } else {
                    login.iconRes = R.drawable.gl_circle_logo;
                }
                // The account button alone uses the qc_drawable_3rd background and white text;
                // every other provider uses qc_drawable_1rd with the normal text colour.
                login.backgroundRes = R.drawable.qc_drawable_3rd_login_btn;
                login.order = AppConfig.accountOrder;
                login.titleRes = R.string.qc_sdk_login_qc;
                login.titleKey = "qc_sdk_login_qc";
                login.textColorRes = R.color.qc_white;
                login.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                login.labelRes = R.string.qc_sdk_account_qc;
                login.labelKey = "qc_sdk_account_qc";
                login.showRedDot = "account".equals(lastLoginType);
                login.clickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickPwdLogin(v);
                    }

                };
                loginButtons.add(login);
            }
            // The Google button's click leads to onClickGoogleSignIn, which starts the login
            // through AccountManager instead of opening another screen.
            if (AppConfig.googleSwitch) {
                LoginButton login = new LoginButton();
                login.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                login.order = AppConfig.googleOrder;
                login.iconRes = R.drawable.googleg_standard_color_18;
                login.titleRes = R.string.qc_sdk_login_google;
                login.titleKey = "qc_sdk_login_google";
                login.textColorRes = R.color.qc_color_normal_text;
                login.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                login.labelRes = R.string.qc_sdk_google;
                login.labelKey = "qc_sdk_google";
                login.showRedDot = "google".equals(lastLoginType);
                login.clickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickGoogleSignIn(v);
                    }

                };
                loginButtons.add(login);
            }
            // Google Game is a separate switch and type word from Google, so both buttons can be
            // shown, each with its own order and red-dot state.
            if (AppConfig.googleGameSwitch) { // googleGame
                LoginButton login = new LoginButton();
                login.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                login.order = AppConfig.googleGameOrder;
                login.iconRes = R.drawable.google_play_game;
                login.titleRes = R.string.qc_sdk_login_google_game;
                login.titleKey = "qc_sdk_login_google_game";
                login.textColorRes = R.color.qc_color_normal_text;
                // The title shrinks by one of two offsets. Languages in this list subtract
                // qc_text_size_label_5; any other language, null included, subtracts
                // qc_text_size_label_3. If label_18 were 54 px, label_5 15 px and label_3 9 px,
                // en-us would get 39 px and vi-vn 45 px.
                if (!"en-us".equals(mCurrentLanguage) && !"ja-jp".equals(mCurrentLanguage)
                        && !"id-id".equals(mCurrentLanguage) && !"es-es".equals(mCurrentLanguage)
                        && !"fr-fr".equals(mCurrentLanguage) && !"it-it".equals(mCurrentLanguage)
                        && !"pt-pt".equals(mCurrentLanguage) && !"ko-kr".equals(mCurrentLanguage)) {
                    login.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18) - getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_3);
                } else {
                    login.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18) - getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_5);
                }
                login.labelRes = R.string.qc_sdk_google_game;
                login.labelKey = "qc_sdk_google_game";
                login.showRedDot = "google_game".equals(lastLoginType);
                login.clickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickGoogleGameSignIn(v);
                    }

                };
                loginButtons.add(login);
            }
            // The Amazon button's click sets signInInProgress, which ties its cleanup to onResume.
            if (AppConfig.amazonLoginEnabled) { // amazon
                LoginButton login = new LoginButton();
                login.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                login.order = AppConfig.amazonOrder;
                login.iconRes = R.drawable.btnlwa_gold_a;
                login.titleRes = R.string.qc_sdk_android_login_amazon;
                login.titleKey = "qc_sdk_android_login_amazon";
                login.textColorRes = R.color.qc_color_normal_text;
                login.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                login.labelRes = R.string.qc_sdk_android_amazon;
                login.labelKey = "qc_sdk_android_amazon";
                login.showRedDot = "amazon".equals(lastLoginType);
                login.clickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickAmazonSignIn(v);
                    }

                };
                loginButtons.add(login);
            }
            // The Facebook button always goes through the same shared sort and placement as the
            // others; its order value alone decides whether it gets a row or a compact slot.
            if (AppConfig.facebookSwitch) { // fb
                LoginButton login = new LoginButton();
                login.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                login.order = AppConfig.facebookOrder;
                login.iconRes = R.drawable.qc_facebook_logo;
                login.titleRes = R.string.qc_sdk_login_facebook;
                login.titleKey = "qc_sdk_login_facebook";
                login.textColorRes = R.color.qc_color_normal_text;
                login.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                login.labelRes = R.string.qc_sdk_facebook;
                login.labelKey = "qc_sdk_facebook";
                login.showRedDot = "facebook".equals(lastLoginType);
                login.clickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickFacebookSignIn(v);
                    }

                };
                loginButtons.add(login);
            }
            if (AppConfig.twitterSwitch) { // twitter
                LoginButton login = new LoginButton();
                login.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                login.order = AppConfig.twitterOrder;
                login.iconRes = R.drawable.qc_twitte_x;
                login.titleRes = R.string.qc_sdk_login_tw;
                login.titleKey = "qc_sdk_login_tw";
                login.textColorRes = R.color.qc_color_normal_text;
                login.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                login.labelRes = R.string.qc_sdk_twitter;
                login.labelKey = "qc_sdk_twitter";
                login.showRedDot = "twitter".equals(lastLoginType);
                login.clickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickTwitterSignIn(v);
                    }

                };
                loginButtons.add(login);
            }
            // The type word is sms, and the click opens PhoneActivity through onClickPhoneLogin
            // instead of calling AccountManager.
            if (AppConfig.smsSwitch) { //sms
                LoginButton login = new LoginButton();
                login.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                login.order = AppConfig.smsOrder;
                login.iconRes = R.drawable.qc_phone_blue;
                login.titleRes = R.string.qc_sdk_login_phone;
                login.titleKey = "qc_sdk_login_phone";
                login.textColorRes = R.color.qc_color_normal_text;
                login.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                login.labelRes = R.string.qc_sdk_phone;
                login.labelKey = "qc_sdk_phone";
                login.showRedDot = "sms".equals(lastLoginType);
                login.clickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickPhoneLogin(v);
                    }

                };
                loginButtons.add(login);
            }
            // Guest needs both the switch and a non-zero guestMode. A zero value hides it even
            // when guestSwitch is true.
            if (AppConfig.guestSwitch && AppConfig.guestMode != DEFAULT_VALUE) { // guest
                // guestOrder places it like any other button, so it need not land in the slot
                // whose id says guest.
                LoginButton login = new LoginButton();
                login.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                login.order = AppConfig.guestOrder;
                login.iconRes = R.drawable.qc_guest;
                login.titleRes = R.string.qc_sdk_login_guest;
                login.titleKey = "qc_sdk_login_guest";
                login.textColorRes = R.color.qc_color_normal_text;
                login.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                login.labelRes = R.string.qc_sdk_guest;
                login.labelKey = "qc_sdk_guest";
                login.showRedDot = "guest".equals(lastLoginType);
                login.clickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickGuestLogin(v);
                    }

                };
                loginButtons.add(login);
            }
        }

        // Sorts ascending by order, and equal values keep insertion order because Collections.sort
        // is stable. For example, account at 2, Google at 1 and Facebook at 2 sort to Google,
        // account, Facebook.
        Collections.sort(loginButtons, new Comparator<LoginButton>() {
            @Override
            public int compare(LoginButton login1, LoginButton login2) {
                return login1.order - login2.order;
            }
        });

        // Debug log of the final order; it resolves labels with getString, not the localized
        // lookup used on screen.
        for (int i = 0; i < loginButtons.size(); i++) {
            LoginButton login = loginButtons.get(i);
            Log.d("Login2Activity", "序号:" + login.order + "   名称:" + getString(login.labelRes));
        }

        // An empty list means no method is enabled. The centre keeps whatever rows it had and only
        // a toast appears.
        if (loginButtons.size() > 0) {
            // Cleared before either path adds rows, so repeated refreshes do not pile up duplicate
            // rows.
            centerLayout.removeAllViews();
            // With more than three buttons, positions 0 to 2 become full rows. Position 3 goes to
            // fb_login_layout, 4 to twitter, 5 to phone, 6 to guest, 7 to guest_login_layout2 and
            // 8 to guest_login_layout3. Slots are filled by sorted position only: with five
            // buttons sorted account, Google, Facebook, Twitter, SMS, Twitter fills the fb slot
            // and SMS the twitter slot.
            if (loginButtons.size() > 3) {

                for (int i = 0; i < 3; i++) {
                    // Inflated with attachToRoot false so the row gets layout params from
                    // centerLayout; addView below attaches it exactly once.
                    View childView = inflater.inflate(R.layout.item_login_layout, centerLayout, false);
                    LinearLayout layout = (LinearLayout) childView.findViewById(R.id.m_item_login_layout);
                    ImageView imgView = (ImageView) childView.findViewById(R.id.item_img_login_layout);
                    TextView redDot = (TextView) childView.findViewById(R.id.item_login_layout_red);
                    TextView textView = (TextView) childView.findViewById(R.id.item_text_login_layout);
                    redDot.setVisibility(loginButtons.get(i).showRedDot ? View.VISIBLE : View.GONE);
                    textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(i).titleRes, loginButtons.get(i).titleKey));
                    // Resources.getColor resolves the colour resource id stored in the button.
                    textView.setTextColor(getResources().getColor(loginButtons.get(i).textColorRes));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginButtons.get(i).textSize);
                    Log.d("Login2Activity", " textSize1: " + loginButtons.get(i).textSize);
                    imgView.setImageResource(loginButtons.get(i).iconRes);
                    layout.setBackgroundResource(loginButtons.get(i).backgroundRes);
                    layout.setOnClickListener(loginButtons.get(i).clickListener);
                    centerLayout.addView(childView);
                }
                // The first divider and "or" text separate the full rows from the compact slots;
                // the second divider stays hidden unless a later case shows it.
                underLineLayout.setVisibility(View.VISIBLE);
                underOrLayout.setVisibility(View.VISIBLE);
                underOrLayout2.setVisibility(View.GONE);

                // Compact slots show the short label, not the longer title used on full rows,
                // together with the button's icon and red dot.
                ImageView imgView = (ImageView) findViewById(R.id.fb_login_img);
                imgView.setImageResource(loginButtons.get(3).iconRes);
                TextView textView = (TextView) findViewById(R.id.fb_login_text);
                textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(3).labelRes, loginButtons.get(3).labelKey));
                findViewById(R.id.fb_login_layout_red).setVisibility(loginButtons.get(3).showRedDot ? View.VISIBLE : View.GONE);
                fbLoginLayout.setOnClickListener(loginButtons.get(3).clickListener);
                fbLoginLayout.setVisibility(View.VISIBLE);
                // The fb slot is centred with no margin again, as the layout has it; only case 4
                // below aligns it left, and an earlier refresh may have done so.
                LinearLayout.LayoutParams fbLayoutParams = (LinearLayout.LayoutParams) fbLoginLayout.getLayoutParams();
                fbLayoutParams.gravity = Gravity.CENTER;
                fbLayoutParams.setMargins(0, 0, 0, 0);
                fbLoginLayout.setLayoutParams(fbLayoutParams);
                fbLoginLayout.setGravity(Gravity.CENTER);
                // The two extra slots are hidden on every split rebuild, so going from eight or
                // nine buttons to fewer leaves no stale slot showing; cases 8 and 9 turn them back
                // on.
                findViewById(R.id.guest_login_layout2).setVisibility(View.GONE);
                findViewById(R.id.guest_login_layout3).setVisibility(View.GONE);
                // Switches on the total count. Each case binds and shows the slots up to its count
                // and hides the earlier-named later ones, so only slots holding a bound button are
                // visible.
                switch (loginButtons.size()) {
                    // With one compact button, the fb slot is aligned left with qc_general_margin
                    // on the left edge instead of centred.
                    case 4:
                    {
                        twitterLoginLayout.setVisibility(View.GONE);
                        phoneLoginLayout.setVisibility(View.GONE);
                        guestLoginLayout.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fbLoginLayout.getLayoutParams();
                        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        int margin = (int)getResources().getDimension(R.dimen.qc_general_margin);
                        layoutParams.setMargins(margin, 0, 0, 0);
                        fbLoginLayout.setLayoutParams(layoutParams);
                        fbLoginLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }
                        break;
                    // The fifth button fills the twitter slot; phone and guest are hidden. The fb
                    // slot is centred again, and its margins are already zero from the reset
                    // above.
                    case 5:
                        imgView = (ImageView) findViewById(R.id.twitter_login_img);
                        imgView.setImageResource(loginButtons.get(4).iconRes);
                        textView = (TextView) findViewById(R.id.twitter_login_text);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(4).labelRes, loginButtons.get(4).labelKey));
                        findViewById(R.id.twitter_login_layout_red).setVisibility(loginButtons.get(4).showRedDot ? View.VISIBLE : View.GONE);
                        twitterLoginLayout.setOnClickListener(loginButtons.get(4).clickListener);
                        twitterLoginLayout.setVisibility(View.VISIBLE);
                        phoneLoginLayout.setVisibility(View.GONE);
                        guestLoginLayout.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fbLoginLayout.getLayoutParams();
                        layoutParams.gravity = Gravity.CENTER;
                        fbLoginLayout.setLayoutParams(layoutParams);
                        fbLoginLayout.setGravity(Gravity.CENTER);
                        break;
                    // Six buttons fill fb, twitter and phone; guest stays hidden. Gravity is not
                    // touched here because the reset above has already centred the fb slot.
                    case 6:
                        imgView = (ImageView) findViewById(R.id.twitter_login_img);
                        imgView.setImageResource(loginButtons.get(4).iconRes);
                        textView = (TextView) findViewById(R.id.twitter_login_text);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(4).labelRes, loginButtons.get(4).labelKey));
                        findViewById(R.id.twitter_login_layout_red).setVisibility(loginButtons.get(4).showRedDot ? View.VISIBLE : View.GONE);
                        twitterLoginLayout.setOnClickListener(loginButtons.get(4).clickListener);

                        imgView = (ImageView) findViewById(R.id.phone_login_img);
                        imgView.setImageResource(loginButtons.get(5).iconRes);
                        textView = (TextView) findViewById(R.id.phone_login_text);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(5).labelRes, loginButtons.get(5).labelKey));
                        findViewById(R.id.phone_login_layout_red).setVisibility(loginButtons.get(5).showRedDot ? View.VISIBLE : View.GONE);
                        phoneLoginLayout.setOnClickListener(loginButtons.get(5).clickListener);
                        twitterLoginLayout.setVisibility(View.VISIBLE);
                        phoneLoginLayout.setVisibility(View.VISIBLE);
                        guestLoginLayout.setVisibility(View.GONE);
                        break;
                    // Seven buttons add the guest slot, and underOrLayout2 is shown only from this
                    // count up, once that slot is in use.
                    case 7:
                        imgView = (ImageView) findViewById(R.id.twitter_login_img);
                        imgView.setImageResource(loginButtons.get(4).iconRes);
                        textView = (TextView) findViewById(R.id.twitter_login_text);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(4).labelRes, loginButtons.get(4).labelKey));
                        findViewById(R.id.twitter_login_layout_red).setVisibility(loginButtons.get(4).showRedDot ? View.VISIBLE : View.GONE);
                        twitterLoginLayout.setOnClickListener(loginButtons.get(4).clickListener);

                        imgView = (ImageView) findViewById(R.id.phone_login_img);
                        imgView.setImageResource(loginButtons.get(5).iconRes);
                        textView = (TextView) findViewById(R.id.phone_login_text);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(5).labelRes, loginButtons.get(5).labelKey));
                        findViewById(R.id.phone_login_layout_red).setVisibility(loginButtons.get(5).showRedDot ? View.VISIBLE : View.GONE);
                        phoneLoginLayout.setOnClickListener(loginButtons.get(5).clickListener);

                        imgView = (ImageView) findViewById(R.id.guest_login_img);
                        imgView.setImageResource(loginButtons.get(6).iconRes);
                        textView = (TextView) findViewById(R.id.guest_login_text);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(6).labelRes, loginButtons.get(6).labelKey));
                        findViewById(R.id.guest_login_layout_red).setVisibility(loginButtons.get(6).showRedDot ? View.VISIBLE : View.GONE);
                        guestLoginLayout.setOnClickListener(loginButtons.get(6).clickListener);
                        twitterLoginLayout.setVisibility(View.VISIBLE);
                        phoneLoginLayout.setVisibility(View.VISIBLE);
                        guestLoginLayout.setVisibility(View.VISIBLE);
                        underOrLayout2.setVisibility(View.VISIBLE);
                        break;
                    // Eight buttons also bind and show guest_login_layout2. Its listener is set on
                    // the view found by id because no field holds it.
                    case 8:
                        imgView = (ImageView) findViewById(R.id.twitter_login_img);
                        imgView.setImageResource(loginButtons.get(4).iconRes);
                        textView = (TextView) findViewById(R.id.twitter_login_text);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(4).labelRes, loginButtons.get(4).labelKey));
                        findViewById(R.id.twitter_login_layout_red).setVisibility(loginButtons.get(4).showRedDot ? View.VISIBLE : View.GONE);
                        twitterLoginLayout.setOnClickListener(loginButtons.get(4).clickListener);

                        imgView = (ImageView) findViewById(R.id.phone_login_img);
                        imgView.setImageResource(loginButtons.get(5).iconRes);
                        textView = (TextView) findViewById(R.id.phone_login_text);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(5).labelRes, loginButtons.get(5).labelKey));
                        findViewById(R.id.phone_login_layout_red).setVisibility(loginButtons.get(5).showRedDot ? View.VISIBLE : View.GONE);
                        phoneLoginLayout.setOnClickListener(loginButtons.get(5).clickListener);

                        imgView = (ImageView) findViewById(R.id.guest_login_img);
                        imgView.setImageResource(loginButtons.get(6).iconRes);
                        textView = (TextView) findViewById(R.id.guest_login_text);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(6).labelRes, loginButtons.get(6).labelKey));
                        findViewById(R.id.guest_login_layout_red).setVisibility(loginButtons.get(6).showRedDot ? View.VISIBLE : View.GONE);
                        guestLoginLayout.setOnClickListener(loginButtons.get(6).clickListener);

                        imgView = (ImageView) findViewById(R.id.guest_login_img2);
                        imgView.setImageResource(loginButtons.get(7).iconRes);
                        textView = (TextView) findViewById(R.id.guest_login_text2);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(7).labelRes, loginButtons.get(7).labelKey));
                        findViewById(R.id.guest_login_layout_red2).setVisibility(loginButtons.get(7).showRedDot ? View.VISIBLE : View.GONE);
                        findViewById(R.id.guest_login_layout2).setOnClickListener(loginButtons.get(7).clickListener);
                        twitterLoginLayout.setVisibility(View.VISIBLE);
                        phoneLoginLayout.setVisibility(View.VISIBLE);
                        guestLoginLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.guest_login_layout2).setVisibility(View.VISIBLE);
                        underOrLayout2.setVisibility(View.VISIBLE);
                        break;
                    // Nine buttons fill every compact slot, so indexes 4 to 8 are all read here.
                    // This is the largest count any case binds.
                    case 9:
                        imgView = (ImageView) findViewById(R.id.twitter_login_img);
                        imgView.setImageResource(loginButtons.get(4).iconRes);
                        textView = (TextView) findViewById(R.id.twitter_login_text);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(4).labelRes, loginButtons.get(4).labelKey));
                        findViewById(R.id.twitter_login_layout_red).setVisibility(loginButtons.get(4).showRedDot ? View.VISIBLE : View.GONE);
                        twitterLoginLayout.setOnClickListener(loginButtons.get(4).clickListener);

                        imgView = (ImageView) findViewById(R.id.phone_login_img);
                        imgView.setImageResource(loginButtons.get(5).iconRes);
                        textView = (TextView) findViewById(R.id.phone_login_text);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(5).labelRes, loginButtons.get(5).labelKey));
                        findViewById(R.id.phone_login_layout_red).setVisibility(loginButtons.get(5).showRedDot ? View.VISIBLE : View.GONE);
                        phoneLoginLayout.setOnClickListener(loginButtons.get(5).clickListener);

                        imgView = (ImageView) findViewById(R.id.guest_login_img);
                        imgView.setImageResource(loginButtons.get(6).iconRes);
                        textView = (TextView) findViewById(R.id.guest_login_text);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(6).labelRes, loginButtons.get(6).labelKey));
                        findViewById(R.id.guest_login_layout_red).setVisibility(loginButtons.get(6).showRedDot ? View.VISIBLE : View.GONE);
                        guestLoginLayout.setOnClickListener(loginButtons.get(6).clickListener);

                        imgView = (ImageView) findViewById(R.id.guest_login_img2);
                        imgView.setImageResource(loginButtons.get(7).iconRes);
                        textView = (TextView) findViewById(R.id.guest_login_text2);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(7).labelRes, loginButtons.get(7).labelKey));
                        findViewById(R.id.guest_login_layout_red2).setVisibility(loginButtons.get(7).showRedDot ? View.VISIBLE : View.GONE);
                        findViewById(R.id.guest_login_layout2).setOnClickListener(loginButtons.get(7).clickListener);

                        imgView = (ImageView) findViewById(R.id.guest_login_img3);
                        imgView.setImageResource(loginButtons.get(8).iconRes);
                        textView = (TextView) findViewById(R.id.guest_login_text3);
                        textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(8).labelRes, loginButtons.get(8).labelKey));
                        findViewById(R.id.guest_login_layout_red3).setVisibility(loginButtons.get(8).showRedDot ? View.VISIBLE : View.GONE);
                        findViewById(R.id.guest_login_layout3).setOnClickListener(loginButtons.get(8).clickListener);
                        twitterLoginLayout.setVisibility(View.VISIBLE);
                        phoneLoginLayout.setVisibility(View.VISIBLE);
                        guestLoginLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.guest_login_layout2).setVisibility(View.VISIBLE);
                        findViewById(R.id.guest_login_layout3).setVisibility(View.VISIBLE);
                        underOrLayout2.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } else {

                // Three or fewer buttons: every divider is hidden and each button gets its own
                // full-width row in sorted order.
                underOrLayout2.setVisibility(View.GONE);
                underLineLayout.setVisibility(View.GONE);
                underOrLayout.setVisibility(View.GONE);

                for (int i = 0; i < loginButtons.size(); i++) {
                    View childView = inflater.inflate(R.layout.item_login_layout, centerLayout, false);
                    LinearLayout layout = (LinearLayout) childView.findViewById(R.id.m_item_login_layout);
                    ImageView imgView = (ImageView) childView.findViewById(R.id.item_img_login_layout);
                    TextView redDot = (TextView) childView.findViewById(R.id.item_login_layout_red);
                    TextView textView = (TextView) childView.findViewById(R.id.item_text_login_layout);
                    redDot.setVisibility(loginButtons.get(i).showRedDot ? View.VISIBLE : View.GONE);
                    textView.setText(ActivityUtil.getLocalizedString(this, loginButtons.get(i).titleRes, loginButtons.get(i).titleKey));
                    textView.setTextColor(getResources().getColor(loginButtons.get(i).textColorRes));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginButtons.get(i).textSize);
                    Log.d("Login2Activity", " textSize2: " + loginButtons.get(i).textSize);
                    imgView.setImageResource(loginButtons.get(i).iconRes);
                    layout.setBackgroundResource(loginButtons.get(i).backgroundRes);
                    layout.setOnClickListener(loginButtons.get(i).clickListener);
                    centerLayout.addView(childView);
                }
            }
        } else {
            ActivityUtil.showToast("login page layout err");
        }
    }

    /**
     * Debounce shared by every click handler. It returns true when less than 500 ms has passed
     * since the previous call or reset, and it records the current time even for rejected taps.
     * Taps at 1000, 1300 and 1900 ms give false, true, false, but taps every 400 ms stay rejected
     * after the first. Resetting lastAlertTime to 0 makes the next call return false.
     */
    public static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        boolean isRapid = time - lastAlertTime < 500;
        lastAlertTime = time;
        return isRapid;
    }

    @Override
    public void onClickBlank(View v) {
        super.onClickBlank(v);
    }

    /**
     * Runs the superclass back handling first, then reports onLoginCancel to the default callback
     * from CallbackRegistry.
     */
    @Override
    public void onClickBackButton(View v) {
        super.onClickBackButton(v);
        CallbackRegistry.getDefaultCallback().onLoginCancel();
    }

    /**
     * Only navigates to PhoneActivity, so, unlike the provider handlers, it leaves progressView
     * hidden.
     */
    public void onClickPhoneLogin(View v) {
        if(isRapidClick()) return;

        ActivityUtil.start(Login2Activity.this, PhoneActivity.class);
    }

    /**
     * Passes false as the third argument, as every provider handler does. This class hides
     * progressView again only in onActivityResult and in onResume after an Amazon click.
     */
    public void onClickGuestLogin(View v) {
        if(isRapidClick()) return;

        AccountManager.INSTANCE.loginWithType(Login2Activity.this, Account.AccountType.Guest, false);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens LoginPwdActivity for the account login; like the phone handler, it shows no progress
     * here.
     */
    public void onClickPwdLogin(View v) {
        if (isRapidClick()) return;

        ActivityUtil.start(Login2Activity.this, LoginPwdActivity.class);
    }

    /**
     * The rapid-click check comes first, so a rejected tap neither starts a login nor changes the
     * progress view.
     */
    public void onClickGoogleSignIn(View v) {
        if(isRapidClick()) return;

        AccountManager.INSTANCE.loginWithType(Login2Activity.this, Account.AccountType.Google, false);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Same flow as Google but with the GoogleGame account type; any result returns through
     * onActivityResult, which resets the gate and the progress view.
     */
    public void onClickGoogleGameSignIn(View v) {
        if(isRapidClick()) return;

        AccountManager.INSTANCE.loginWithType(Login2Activity.this, Account.AccountType.GoogleGame, false);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * signInInProgress is set before the login call, so the next onResume knows to hide the
     * progress view and reset the gate.
     */
    public void onClickAmazonSignIn(View v) {
        if(isRapidClick()) return;

        signInInProgress = true;

        AccountManager.INSTANCE.loginWithType(Login2Activity.this, Account.AccountType.Amazon, false);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Any result reaches FacebookManager through onActivityResult, which forwards every request
     * code it receives.
     */
    public void onClickFacebookSignIn(View v) {
        if(isRapidClick()) return;

        AccountManager.INSTANCE.loginWithType(Login2Activity.this, Account.AccountType.Facebook, false);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Passes this directly, which is the same instance the other handlers name as
     * Login2Activity.this.
     */
    public void onClickTwitterSignIn(View v) {
        if(isRapidClick()) return;

        AccountManager.INSTANCE.loginWithType(this, Account.AccountType.Twitter, false);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * When configLoaded is true, the back key returns false without calling the superclass, so the
     * default back handling is not started from here; the hidden btnBack matches this. Other keys,
     * and back before config loads, go through the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(AppConfig.configLoaded && keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
