/*
 * Shows whether the current account is linked to one sign-in provider (Google, Facebook, Twitter,
 * Amazon or phone) and lets the user link or unlink it. The provider is fixed per screen by the
 * integer "mode" intent extra, and most handlers branch on it. Views are bound in onCreate and
 * again after a configuration change; refreshBindStatus then reads the shared
 * AccountManager.INSTANCE to set the status text and which button shows, while refreshBindState
 * does the same from caller-supplied values. Link and unlink taps pass through isFastClick, start
 * the provider's sign-in or sign-out and show progressView, which onActivityResult or resetState
 * hides again.
 */
package com.privirix.qcsdk.abroad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.Account;
import com.privirix.qcsdk.auth.AmazonLoginManager;
import com.privirix.qcsdk.auth.AmazonSignOutListener;
import com.privirix.qcsdk.auth.FacebookManager;
import com.privirix.qcsdk.auth.GoogleLoginManager;
import com.privirix.qcsdk.auth.QCAlertDialog;
import com.privirix.qcsdk.auth.TwitterDelegate;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

public class BindOhtersActivity extends QCBaseActivity {
    /**
     * Defaults to Google (0), the same value getIntExtra falls back to in onCreate when the extra
     * is missing. A value outside 0..4 matches no branch, so the status text is never set and
     * shouldShowUnbind returns false.
     */
    public int mode = Google;
    public TextView titleView;
    public TextView statusView;
    public Button bindButton;
    public Button unbindButton;

    /**
     * These values must match the "mode" extra the caller puts on the intent. Note that Amazon is
     * 4 and Phone is 3.
     */
    private static final int Google = 0;
    private static final int Facebook = 1;
    private static final int Twitter = 2;
    private static final int Phone = 3;
    private static final int Amazon = 4;

    /**
     * Sets the same views as refreshBindStatus, but from the arguments rather than AccountManager.
     * Facebook ignores both alias and email and shows only the success text. Twitter appends
     * alias. Phone appends ": " and alias. Every unbound branch ignores the arguments, which is
     * why resetState can pass nulls. Example: mode Twitter, bind true, alias "abc" gives the
     * current-account label followed by "abc", hides bindButton, and shows unbindButton only if
     * shouldShowUnbind is true.
     */
    public final void refreshBindState(boolean bind, String alias, String email) {
        if (this.mode == Facebook) {
            if (bind) {
                statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_success, "qc_sdk_bind_account_success"));
                bindButton.setVisibility(View.GONE);
                // When bound but unbinding is not allowed, the button is INVISIBLE rather than
                // GONE, so it keeps its space in the layout but cannot be seen or tapped.
                unbindButton.setVisibility(shouldShowUnbind() ? View.VISIBLE : View.INVISIBLE);
            } else {
                statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_no, "qc_sdk_bind_no"));
                bindButton.setVisibility(View.VISIBLE);
                unbindButton.setVisibility(View.GONE);
            }
        } else if (this.mode == Twitter) {
            if (bind) {
                statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_current, "qc_sdk_bind_account_current") + alias);
                bindButton.setVisibility(View.GONE);
                unbindButton.setVisibility(shouldShowUnbind() ? View.VISIBLE : View.INVISIBLE);
            } else {
                statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_no, "qc_sdk_bind_no"));
                bindButton.setVisibility(View.VISIBLE);
                unbindButton.setVisibility(View.GONE);
            }
        } else if (this.mode == Google) {
            if (bind) {
                // For Google and Amazon, a non-empty email is shown in preference to
                // alias. A null or empty value falls back to alias.
                if (!TextUtils.isEmpty(email)) {
                    statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_current, "qc_sdk_bind_account_current") + email);
                } else {
                    statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_current, "qc_sdk_bind_account_current") + alias);
                }
                bindButton.setVisibility(View.GONE);
                unbindButton.setVisibility(shouldShowUnbind() ? View.VISIBLE : View.INVISIBLE);
            } else {
                statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_no, "qc_sdk_bind_no"));
                bindButton.setVisibility(View.VISIBLE);
                unbindButton.setVisibility(View.GONE);
            }
        } else if (this.mode == Amazon) {
            if (bind) {
                if (!TextUtils.isEmpty(email)) {
                    statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_current, "qc_sdk_bind_account_current") + email);
                } else {
                    statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_current, "qc_sdk_bind_account_current") + alias);
                }
                bindButton.setVisibility(View.GONE);
                unbindButton.setVisibility(shouldShowUnbind() ? View.VISIBLE : View.INVISIBLE);
            } else {
                statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_no, "qc_sdk_bind_no"));
                bindButton.setVisibility(View.VISIBLE);
                unbindButton.setVisibility(View.GONE);
            }
        } else if (this.mode == Phone) {
            if (bind) {
                // Unlike refreshBindStatus, which writes ": +" before the number, this branch adds
                // only ": " before alias.
                statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_phone_already, "qc_sdk_bind_phone_already") + ": " + alias);
                bindButton.setVisibility(View.GONE);
                unbindButton.setVisibility(shouldShowUnbind() ? View.VISIBLE : View.INVISIBLE);
            } else {
                statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_no, "qc_sdk_bind_no"));
                bindButton.setVisibility(View.VISIBLE);
                unbindButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the status from AccountManager.INSTANCE for the current mode. If the provider is not
     * bound, it shows the "no" text with only the bind button. If it is bound, it shows the stored
     * name after the current-account label, or the plain success text when that name is null or
     * empty. The unbind button follows shouldShowUnbind. Called at the end of onCreate and
     * onConfigurationChanged, after all the view fields are bound.
     */
    public final void refreshBindStatus() {
        if (this.mode == Facebook) {
            AccountManager session = AccountManager.INSTANCE;
            if (!session.isFacebookBound()) {
                statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_no, "qc_sdk_bind_no"));
                bindButton.setVisibility(View.VISIBLE);
                unbindButton.setVisibility(View.GONE);
            } else {
                String name;
                // The name is read under the session's lock to test it, then read again under a
                // second lock for display. Each lock is held only for the single field access, not
                // across the test and the setText.
                synchronized (session) {
                    name = session.loginInfo.facebookName;
                }
                if (!TextUtils.isEmpty(name)) {
                    String label = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_current, "qc_sdk_bind_account_current");
                    String current;
                    synchronized (session) {
                        current = session.loginInfo.facebookName;
                    }
                    statusView.setText(label + current);
                } else {
                    statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_success, "qc_sdk_bind_account_success"));
                }
                bindButton.setVisibility(View.GONE);
                unbindButton.setVisibility(shouldShowUnbind() ? View.VISIBLE : View.INVISIBLE);
            }
        } else if (this.mode == Twitter) {
            AccountManager session = AccountManager.INSTANCE;
            if (!session.isTwitterBound()) {
                statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_no, "qc_sdk_bind_no"));
                bindButton.setVisibility(View.VISIBLE);
                unbindButton.setVisibility(View.GONE);
            } else {
                String name;
                synchronized (session) {
                    name = session.loginInfo.twitterName;
                }
                if (!TextUtils.isEmpty(name)) {
                    String label = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_current, "qc_sdk_bind_account_current");
                    String current;
                    synchronized (session) {
                        current = session.loginInfo.twitterName;
                    }
                    statusView.setText(label + current);
                } else {
                    statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_success, "qc_sdk_bind_account_success"));
                }
                bindButton.setVisibility(View.GONE);
                unbindButton.setVisibility(shouldShowUnbind() ? View.VISIBLE : View.INVISIBLE);
            }
        } else if (this.mode == Google) {
            AccountManager session = AccountManager.INSTANCE;
            if (!session.isGoogleBound()) {
                statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_no, "qc_sdk_bind_no"));
                bindButton.setVisibility(View.VISIBLE);
                unbindButton.setVisibility(View.GONE);
            } else {
                String name;
                synchronized (session) {
                    name = session.loginInfo.googleName;
                }
                if (!TextUtils.isEmpty(name)) {
                    String label = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_current, "qc_sdk_bind_account_current");
                    String current;
                    synchronized (session) {
                        current = session.loginInfo.googleName;
                    }
                    statusView.setText(label + current);
                } else {
                    statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_success, "qc_sdk_bind_account_success"));
                }
                bindButton.setVisibility(View.GONE);
                unbindButton.setVisibility(shouldShowUnbind() ? View.VISIBLE : View.INVISIBLE);
            }
        } else if (this.mode == Amazon) {
            AccountManager session = AccountManager.INSTANCE;
            if (!session.isAmazonBound()) {
                statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_no, "qc_sdk_bind_no"));
                bindButton.setVisibility(View.VISIBLE);
                unbindButton.setVisibility(View.GONE);
            } else {
                String name;
                synchronized (session) {
                    name = session.loginInfo.amazonName;
                }
                if (!TextUtils.isEmpty(name)) {
                    String label = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_current, "qc_sdk_bind_account_current");
                    String current;
                    synchronized (session) {
                        current = session.loginInfo.amazonName;
                    }
                    statusView.setText(label + current);
                } else {
                    statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_success, "qc_sdk_bind_account_success"));
                }
                bindButton.setVisibility(View.GONE);
                unbindButton.setVisibility(shouldShowUnbind() ? View.VISIBLE : View.INVISIBLE);
            }
        } else if (this.mode == Phone) {
            AccountManager session = AccountManager.INSTANCE;
            if (!session.isPhoneBound()) {
                statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_no, "qc_sdk_bind_no"));
                bindButton.setVisibility(View.VISIBLE);
                unbindButton.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(session.getPhone())) {
                    // The phone number comes from getPhone(), not loginInfo, and is shown after ":
                    // +". Example: getPhone() returning "15550100" displays the phone-bound label,
                    // then ": +15550100".
                    statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_phone_already, "qc_sdk_bind_phone_already") + ": +" + session.getPhone());
                } else {
                    statusView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account_success, "qc_sdk_bind_account_success"));
                }
                bindButton.setVisibility(View.GONE);
                unbindButton.setVisibility(shouldShowUnbind() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In phone mode, only request code 9002 matters, the one used when UnBindPhoneActivity is
        // started from onClickToUnBindBtn. A RESULT_OK closes this screen; any other result leaves
        // it open.
        if (this.mode == Phone) {
            if (9002 == requestCode && resultCode == RESULT_OK) {
                ActivityUtil.finish(this);
            }
        } else {
            // Every non-phone result is offered to the Google, Facebook and Twitter managers
            // whichever mode is active, and each is given the request code to act on. The Amazon
            // manager is not given the result here; it is called from onResume instead.
            GoogleLoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
            FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
            TwitterDelegate.getInstance().handleActivityResult(requestCode, resultCode, data);
            // Clearing the shared click time means the next tap is never treated as a double tap,
            // and hiding progressView ends the spinner shown when a bind started.
            lastAlertTime = 0;
            this.progressView.setVisibility(View.GONE);
        }
    }

    // Unbinding is allowed only while another way to sign in remains.
    public final boolean shouldShowUnbind() {
        // A Normal primary account with a non-empty email can always sign in by email, so
        // unbinding is allowed whatever else is bound.
        if (AccountManager.INSTANCE.getPrimaryType() == Account.AccountType.Normal && !TextUtils.isEmpty(AccountManager.INSTANCE.getEmail())) {
            return true;
        }
        // Once email is bound, the answer depends only on whether the email is non-empty; the
        // per-provider checks below are skipped, even if other providers are bound.
        if (AccountManager.INSTANCE.isEmailBound()) {
            return !TextUtils.isEmpty(AccountManager.INSTANCE.getEmail());
        }
        // Per mode, unbinding is allowed if any other binding exists, matching refreshBindStatus.
        if (this.mode == Facebook) {
            // The double negation reduces to "any of the other four is bound". Example: mode
            // Facebook with only Google bound gives !(false && true && true && true), which is
            // true, so the button is shown.
            return !(!AccountManager.INSTANCE.isGoogleBound() && !AccountManager.INSTANCE.isTwitterBound() && !AccountManager.INSTANCE.isPhoneBound() && !AccountManager.INSTANCE.isAmazonBound());
        }
        if (this.mode == Twitter) {
            return !(!AccountManager.INSTANCE.isGoogleBound() && !AccountManager.INSTANCE.isFacebookBound() && !AccountManager.INSTANCE.isPhoneBound() && !AccountManager.INSTANCE.isAmazonBound());
        }
        if (this.mode == Google) {
            return !(!AccountManager.INSTANCE.isFacebookBound() && !AccountManager.INSTANCE.isTwitterBound() && !AccountManager.INSTANCE.isPhoneBound() && !AccountManager.INSTANCE.isAmazonBound());
        }
        if (this.mode == Amazon) {
            return !(!AccountManager.INSTANCE.isFacebookBound() && !AccountManager.INSTANCE.isTwitterBound() && !AccountManager.INSTANCE.isPhoneBound() && !AccountManager.INSTANCE.isGoogleBound());
        }
        if (this.mode == Phone) {
            return !(!AccountManager.INSTANCE.isFacebookBound() && !AccountManager.INSTANCE.isTwitterBound() && !AccountManager.INSTANCE.isGoogleBound() && !AccountManager.INSTANCE.isAmazonBound());
        }
        // Reached only for a mode outside 0..4, which hides the unbind button wherever it is used.
        return false;
    }

    public void resetState() {
        // With bind false, every mode takes its unbound branch, which reads neither alias nor
        // email, so the nulls are never used.
        refreshBindState(false, null, null);
        lastAlertTime = 0;
        progressView.setVisibility(View.GONE);
    }

    /**
     * Starts a sign-out with the current provider's own manager. Phone has no branch here, because
     * phone unbinding goes through UnBindPhoneActivity instead.
     */
    public void unbindAccount() {
        if (this.mode == Facebook) {
            FacebookManager.getInstance().checkLoginStatus(true, true);
        } else if (this.mode == Twitter) {
            TwitterDelegate.getInstance().signOut(1, true);
        } else if (this.mode == Google) {
            GoogleLoginManager.getInstance().signOut(true, true);
        } else if (this.mode == Amazon) {
            AmazonLoginManager amazonManager = AmazonLoginManager.getInstance();
            // Amazon sign-out runs only while its manager reports loggedIn. pendingSignOut is set
            // before AuthorizationManager.signOut starts, and the result arrives later through
            // AmazonSignOutListener.
            if (amazonManager.loggedIn) {
                amazonManager.pendingSignOut = true;
                AuthorizationManager.signOut(getApplicationContext(), new AmazonSignOutListener(amazonManager, true, true));
            }
        }
    }

    public void onClickBindOhters(View view) {
        // A second tap within 500 ms of the last one is dropped, so a double tap cannot start two
        // sign-ins.
        if (isFastClick()) {
            return;
        }

        if (this.mode == Facebook) {
            FacebookManager.getInstance().login(this, true, false);
            // The spinner stays up until onActivityResult or resetState hides it; nothing in this
            // method hides it.
            progressView.setVisibility(View.VISIBLE);
        } else if (this.mode == Twitter) {
            TwitterDelegate.getInstance().login(this, 1, false);
            progressView.setVisibility(View.VISIBLE);
        } else if (this.mode == Google) {
            GoogleLoginManager.getInstance().signIn(this, true, false);
            progressView.setVisibility(View.VISIBLE);
        } else if (this.mode == Amazon) {
            AmazonLoginManager.getInstance().signIn(this, true, false);
            progressView.setVisibility(View.VISIBLE);
        } else if (this.mode == Phone) {
            // The phone flow moves to PhoneActivity and closes this screen, with no spinner. BIND_MODE
            // is PhoneActivity's own "mode" extra, read there, not this class's Amazon value.
            Intent intent = new Intent(this, PhoneActivity.class);
            intent.putExtra("mode", PhoneActivity.BIND_MODE);
            ActivityUtil.start(this, intent);
            // This screen is closed right after PhoneActivity is started, so coming back from the
            // phone flow does not return here.
            ActivityUtil.finish(this);
        } else {
            // An unknown mode starts no sign-in but still shows the spinner.
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void onClickToUnBindBtn(View view) {
        if (isFastClick()) {
            return;
        }

        String title = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_unbind, "qc_sdk_unbind");
        String name = "";
        // name stays empty for phone and for unknown modes; the phone case returns before name is
        // used.
        if (this.mode == Facebook) {
            name = "Facebook";
        } else if (this.mode == Twitter) {
            name = "Twitter";
        } else if (this.mode == Google) {
            name = "Google";
        } else if (this.mode == Amazon) {
            name = "Amazon";
        }

        if (this.mode == Phone) {
            String desc = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_unbind_phone_text, "qc_sdk_unbind_phone_text");
            Intent intent = new Intent(this, UnBindPhoneActivity.class);
            // Request code 9002 is the value onActivityResult checks in phone mode to decide
            // whether to close this screen.
            startActivityForResult(intent, 9002);
            // overlayView is this window's content root; it is made visible, and
            // overridePendingTransition(0, 0) turns off the open animation for
            // UnBindPhoneActivity.
            overlayView.setVisibility(View.VISIBLE);
            overridePendingTransition(0, 0);
            return;
        } else {
            String localizedString = ActivityUtil.getLocalizedString(
                    this,
                    R.string.qc_sdk_unbind_text,
                    "qc_sdk_unbind_text"
            );
            // The unbind message is a Google template, and the provider is put in by replacing the
            // literal "Google". A translation that does not contain that word keeps its text
            // unchanged. For an unknown mode, name is "" and the word is removed.
            localizedString = localizedString.replace("Google", name);

            // A confirmation dialog comes first; nothing is unbound until the user confirms. The
            // cancel button gets no action.
            QCAlertDialog
                    .createDialog(this, title, localizedString)
                    .setCancelButton(null, null)
                    .setConfirmButton(null, new Runnable() {
                        @Override
                        public void run() {
                            // mode is read from the activity when the user confirms, not when the
                            // dialog was built. Each provider maps to its matching
                            // Account.AccountType, and unbindSocial is given this activity and
                            // null.
                            if (mode == Facebook) {
                                AccountManager.INSTANCE.unbindSocial(BindOhtersActivity.this, null, Account.AccountType.Facebook);
                            } else if (mode == Twitter) {
                                AccountManager.INSTANCE.unbindSocial(BindOhtersActivity.this, null, Account.AccountType.Twitter);
                            } else if (mode == Google) {
                                AccountManager.INSTANCE.unbindSocial(BindOhtersActivity.this, null, Account.AccountType.Google);
                            } else if (mode == Amazon) {
                                AccountManager.INSTANCE.unbindSocial(BindOhtersActivity.this, null, Account.AccountType.Amazon);
                            }
                            progressView.setVisibility(View.VISIBLE);
                            // The click time is cleared so the next tap after confirming is never
                            // dropped by isFastClick.
                            lastAlertTime = 0;
                        }
                    })
                    .show();
        }
    }

    // Returns true when called again within 500 ms of the previous call.
    public static boolean isFastClick() {
        // lastAlertTime is used from this static method, so it is a static field shared by every
        // activity that uses it, not one per screen. It is updated on every call, even when the
        // tap is dropped. Example: previous value 1000, now 1300: 300 < 500 returns true and
        // stores 1300. A tap at 1700 is then also dropped (400 < 500), so steady taps 400 ms apart
        // keep being rejected.
        long now = System.currentTimeMillis();
        boolean fast = now - lastAlertTime < 500;
        lastAlertTime = now;
        return fast;
    }

    @Override
    public void onClickBlank(View view) {
        // Only defers to the base class; it is kept as the click target for the layout's blank
        // area.
        super.onClickBlank(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_bind_others);

        // The activity is registered with ActivityUtil before any view work. Only onCreate does
        // this and setLogoBackground; onConfigurationChanged does not repeat them.
        ActivityUtil.addActivity(this);
        setLogoBackground();

        titleView = findViewById(R.id.qc_tv_bind_title);
        TextView msgView = findViewById(R.id.qc_tv_bind_msg);
        msgView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_msg_content, "qc_sdk_bind_msg_content"));

        statusView = findViewById(R.id.qc_tv_bind_status);
        bindButton = findViewById(R.id.btn_bind);
        bindButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account, "qc_sdk_bind_account"));
        unbindButton = findViewById(R.id.btn_unBind);
        unbindButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_unbind, "qc_sdk_unbind"));
        // progressView and overlayView are fields of the base class; they must be bound here
        // before any click handler or onActivityResult changes their visibility.
        progressView = findViewById(R.id.progress_rLayout);

        overlayView = findViewById(android.R.id.content);

        // A missing extra gives 0, so the screen falls back to Google mode.
        this.mode = this.getIntent().getIntExtra("mode", 0);
        AppLanguageUtils.getCurAppLanguage();
        // One Google title template serves every social provider by replacing the word "Google";
        // phone uses its own title string.
        String str = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_title_google, "qc_sdk_bind_title_google");
        if (this.mode == Facebook) {
            str = str.replace("Google", "Facebook");
            titleView.setText(str);
        } else if (this.mode == Twitter) {
            str = str.replace("Google", "Twitter");
            titleView.setText(str);
        } else if (this.mode == Google) {
            titleView.setText(str);
        } else if (this.mode == Amazon) {
            str = str.replace("Google", "Amazon");
            titleView.setText(str);
        } else if (this.mode == Phone) {
            titleView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_phone, "qc_sdk_bind_phone"));
        }

        // Must follow the findViewById calls above, since it writes to statusView, bindButton and
        // unbindButton.
        refreshBindStatus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setContentView creates a new view tree, so every view field must be looked up again; the
        // old references point to views that are no longer shown. The title and status are rebuilt
        // the same way as in onCreate, which also picks up a locale change.
        setContentView(R.layout.qc_activity_bind_others);

        titleView = findViewById(R.id.qc_tv_bind_title);
        TextView msgView = findViewById(R.id.qc_tv_bind_msg);
        msgView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_msg_content, "qc_sdk_bind_msg_content"));

        statusView = findViewById(R.id.qc_tv_bind_status);
        bindButton = findViewById(R.id.btn_bind);
        bindButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_account, "qc_sdk_bind_account"));
        unbindButton = findViewById(R.id.btn_unBind);
        unbindButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_unbind, "qc_sdk_unbind"));
        progressView = findViewById(R.id.progress_rLayout);

        overlayView = findViewById(android.R.id.content);

        // mode is read again from the same intent, so it matches the value set in onCreate.
        this.mode = this.getIntent().getIntExtra("mode", 0);
        AppLanguageUtils.getCurAppLanguage();
        String str = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_title_google, "qc_sdk_bind_title_google");
        if (this.mode == Facebook) {
            str = str.replace("Google", "Facebook");
            titleView.setText(str);
        } else if (this.mode == Twitter) {
            str = str.replace("Google", "Twitter");
            titleView.setText(str);
        } else if (this.mode == Google) {
            titleView.setText(str);
        } else if (this.mode == Amazon) {
            str = str.replace("Google", "Amazon");
            titleView.setText(str);
        } else if (this.mode == Phone) {
            titleView.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_phone, "qc_sdk_bind_phone"));
        }

        // Brings the new views back to the current binding state; otherwise they would show the
        // layout's defaults.
        refreshBindStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen comes back to the front, the Amazon manager's onResume is called.
        // This is the only place it is reached, since onActivityResult does not pass results to
        // it.
        AmazonLoginManager.getInstance().onResume();
    }
}
