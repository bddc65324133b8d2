/*
 * Shows the password login screen. It builds and localizes the form, prefills it from the account
 * cache held by AccountManager.INSTANCE, checks what the player types and hands a Normal-type
 * Account to AccountLogin. A popup list backed by AccountAdapter lets the player pick or delete
 * cached accounts, and onDestroy writes the remaining cache back to secure preferences as parallel
 * key and value arrays. Registration runs as a child activity with request code 22, and its result
 * refills the form. A shared debounce (isFastClick over lastAlertTime) guards the buttons, and
 * onResume closes the screen once a primary account type is set.
 */
package com.privirix.qcsdk.abroad.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.Account;
import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.auth.CallbackDispatcher;
import com.privirix.qcsdk.auth.CallbackRegistry;
import com.privirix.qcsdk.auth.AccountLogin;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.Locale;
import java.util.regex.Pattern;

public class LoginPwdActivity extends QCBaseActivity {
    /**
     * Set in onCreate and onConfigurationChanged; AccountAdapter.getView inflates its rows with
     * it, so it must be set before the popup is first shown.
     */
    public LayoutInflater inflater = null;

    /**
     * Created on the first tap of the account dropdown and reused after that; it stays null while
     * the cache is empty, because onClickPopupAccountList returns before building it.
     */
    public PopupWindow accountPopup = null;
    public AccountAdapter accountAdapter = null;   //show all saved accounts
    /**
     * The row holding the account field; the popup takes its width and is anchored below it.
     */
    public View acctLayout = null;

    public EditText accountInput = null;
    public TextView msgView = null;
    public EditText passwordInput = null;
    public ImageButton accountSpinner = null;

    /**
     * Read from the launching intent's isDefault extra. When true, the back button's visibility
     * follows AppConfig.configLoaded and pressing back reports a login cancel.
     */
    public boolean isDefault = false; //是否为默认登录页面
    public static final int DEFAULT_INDEX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_login_pwd);

        // The flag must be read before setupViews, which decides the back button's visibility from
        // it.
        Intent intent = getIntent();
        if (intent != null) {
            isDefault = intent.getBooleanExtra("isDefault", false);
        }

        ActivityUtil.addActivity(this);
        setLogoBackground();

        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_login_account, "qc_sdk_login_account"));

        acctLayout = findViewById(R.id.acct_layout);
        msgView = (TextView) findViewById(R.id.tvMsg);
        String msg = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_acct_format_illegal, "qc_sdk_acct_format_illegal");
        // The format hint gets a leading asterisk and is visible only while the account field has
        // focus, through the listener below.
        msgView.setText("*" + msg);

        accountInput = (EditText) findViewById(R.id.input_account);
        accountInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_account_or_email, "qc_sdk_input_account_or_email"));
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                msgView.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });

        passwordInput = (EditText) findViewById(R.id.input_secure);
        passwordInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));

        Button btnChgPwd = (Button) findViewById(R.id.btn_chg_pwd);
        btnChgPwd.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_pwd_forget, "qc_sdk_pwd_forget"));

        Button btnEnter = (Button) findViewById(R.id.btn_submit);
        btnEnter.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_login, "qc_sdk_login"));

        Button btnRegister = (Button) findViewById(R.id.btn_submit2);
        btnRegister.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_register, "qc_sdk_register"));

        accountSpinner = (ImageButton) findViewById(R.id.account_spinner);

        progressView = findViewById(R.id.progress_rLayout);
        overlayView = findViewById(android.R.id.content);

        setupViews();

        inflater = LayoutInflater.from(this);
        accountAdapter = new AccountAdapter();

        // The cached entry with the highest index prefills both fields; the dropdown lists this
        // same entry first.
        AccountManager session = AccountManager.INSTANCE;
        int size = session.getCachedAccountCount();
        if (size > 0) { //with cached accounts
            accountInput.setText(session.getCachedAccount(size - 1));
            passwordInput.setText(session.getCachedPassword(size - 1));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // What the player typed is put back on the new fields at the end.
        EditText oldAccountInput = accountInput, oldPasswordInput = passwordInput;
        // The whole layout is inflated again, so every view field below is looked up anew and its
        // listeners are set on the new views.
        setContentView(R.layout.qc_activity_login_pwd);
        Intent intent = getIntent();
        if (intent != null) {
            isDefault = intent.getBooleanExtra("isDefault", false);
        }
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_login_account, "qc_sdk_login_account"));

        acctLayout = findViewById(R.id.acct_layout);
        msgView = (TextView) findViewById(R.id.tvMsg);
        String msg = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_acct_format_illegal, "qc_sdk_acct_format_illegal");
        msgView.setText("*" + msg);

        accountInput = (EditText) findViewById(R.id.input_account);
        accountInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_account_or_email, "qc_sdk_input_account_or_email"));
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                msgView.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });

        passwordInput = (EditText) findViewById(R.id.input_secure);
        passwordInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));

        Button btnChgPwd = (Button) findViewById(R.id.btn_chg_pwd);
        btnChgPwd.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_pwd_forget, "qc_sdk_pwd_forget"));

        Button btnEnter = (Button) findViewById(R.id.btn_submit);
        btnEnter.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_login, "qc_sdk_login"));

        Button btnRegister = (Button) findViewById(R.id.btn_submit2);
        btnRegister.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_register, "qc_sdk_register"));

        accountSpinner = (ImageButton) findViewById(R.id.account_spinner);

        progressView = findViewById(R.id.progress_rLayout);
        overlayView = findViewById(android.R.id.content);

        setupViews();

        inflater = LayoutInflater.from(this);
        accountAdapter = new AccountAdapter();

        AccountManager session = AccountManager.INSTANCE;
        int size = session.getCachedAccountCount();
        if (size > 0) { //with cached accounts
            accountInput.setText(session.getCachedAccount(size - 1));
            passwordInput.setText(session.getCachedPassword(size - 1));
        }
        // Runs after the cache prefill, so what the player had typed wins; for example, an empty
        // password field stays empty even if the cache holds a password.
        accountInput.setText(oldAccountInput.getText());
        passwordInput.setText(oldPasswordInput.getText());
    }

    /**
     * In default mode the back button is hidden once AppConfig.configLoaded is set and shown
     * otherwise; outside default mode its layout visibility is left as it is. The eye icon's
     * selected state records whether the password is currently shown.
     */
    public final void setupViews() {
        if (isDefault) {
            if (AppConfig.configLoaded) {
                if (findViewById(R.id.btnBack) != null) {
                    findViewById(R.id.btnBack).setVisibility(View.GONE);
                }
            }
            else {
                if (findViewById(R.id.btnBack) != null) {
                    findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
                }
            }
        }

        final ImageView showPwdView = findViewById(R.id.iv_qc_show_pwd);
        showPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected value of false means the password is hidden now, so this tap switches
                // to plain text and marks the icon selected.
                boolean selected = showPwdView.isSelected();
                // 切换为选中时显示密码
                passwordInput.setTransformationMethod(!selected?
                        HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // 切换后将EditText光标置于末尾
                passwordInput.setSelection(passwordInput.getText().toString().length());
                showPwdView.setSelected(!selected);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any primary type other than None means a login has completed, so the screen closes
        // itself, also when the player returns from a child screen.
        Account.AccountType primary = AccountManager.INSTANCE.getPrimaryType();
        if (primary != Account.AccountType.None) {
            ActivityUtil.finish(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Clearing the debounce time means the first tap after coming back is never taken as a
        // fast click, since the gap measured from 0 is far above 500 ms.
        lastAlertTime = 0;

        // Hides the progress view that onClickNormalLogin shows.
        progressView.setVisibility(View.GONE);

        // 22 is the request code used by onClickToRegisterBtn; on success the registered account
        // and password refill the form, so the player can log in straight away.
        if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                final String account = data.getStringExtra("account");  //pass back to Login page
                final String password = data.getStringExtra("password");

                accountInput.setText(account);
                passwordInput.setText(password);
            }
        }
    }

    /**
     * 点击阴影或者跳转到注册界面
     */
    public void onClickToRegisterBtn(View v) {
        if (isFastClick()) {
            return;
        }
        Intent intent = new Intent(this, RegisterActivity.class);
        // The result comes back through onActivityResult with this same code.
        startActivityForResult(intent, 22);

        // overlayView is the activity's content root; it is made visible before the register
        // screen opens, and overridePendingTransition(0, 0) turns off the switch animation.
        overlayView.setVisibility(View.VISIBLE);
        LoginPwdActivity.this.overridePendingTransition(0, 0);
    }

    /**
     * Clear focus state，finish input
     */
    @Override
    public void onClickBlank(View v) {
        super.onClickBlank(v);
        accountInput.clearFocus();
        passwordInput.clearFocus();
    }

    /**
     * Debounce in case
     */
    public static boolean isFastClick() {
        // The time is stored even when a click is rejected, so taps every 300 ms keep being
        // rejected: with taps at 1000 and 1300 ms, the second gap is 300, which is below 500.
        long curTime = System.currentTimeMillis();
        boolean isFastClick = (curTime - lastAlertTime) < 500;
        lastAlertTime = curTime;

        return isFastClick;
    }

    /**
     * Go back to previous activity
     */
    @Override
    public void onClickBackButton(View v) {
        super.onClickBackButton(v);

        // Only the default login page reports a cancel: after the base class handles the back
        // press, it clears AppConfig.initDone and calls onLoginCancel on the default callback.
        if (isDefault) {
            AppConfig.initDone = false;
            CallbackRegistry.getDefaultCallback().onLoginCancel();
        }
    }

    /**
     * Normal login using account or email
     */
    public void onClickNormalLogin(View v) {
        if (isFastClick()) {
            return;
        }

        final String account = accountInput.getText().toString();
        final String password = passwordInput.getText().toString();
        // The password field is marked selected when it is empty, which its drawable states can
        // use to flag it.
        passwordInput.setSelected(TextUtils.isEmpty(password));

        // Checks run in a fixed order and stop at the first failure: empty account, empty
        // password, account format, then password length.
        if (TextUtils.isEmpty(account)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_account_or_email, "qc_sdk_input_account_or_email"));
            accountInput.setSelected(true);
        } else if (TextUtils.isEmpty(password)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));
        } else {
            String regEmail = "^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            String regAccount = "^[0-9A-Za-z@_.-]{6,32}$";
            // Either pattern is enough. "player_01" passes the account pattern (9 allowed
            // characters, within 6 to 32). "ab@c" fails both: it has only 4 characters and no
            // dot-separated top-level part of two or more letters.
            boolean isEmail = Pattern.matches(regEmail, account);
            boolean isAccount = Pattern.matches(regAccount, account);
            if (!isEmail && !isAccount) {
                accountInput.setSelected(true);
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_input_account_or_email, "qc_sdk_msg_input_account_or_email"));
            } else if (password.length() < 6 || password.length() > 32) {
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_password_number, "qc_sdk_msg_password_number"));
            } else {
                accountInput.setSelected(false);

                // The typed account goes into sessionId and the password into avatarUrl before the
                // Account is passed to AccountLogin.
                Account acct = new Account();
                acct.previousType = acct.type = Account.AccountType.Normal;
                acct.sessionId = account;
                acct.avatarUrl = password;
                acct.guest = true;
                acct.bound = true;
                AccountLogin.INSTANCE.login(this, acct, false, false);

                // The progress view stays up until onActivityResult hides it; onClickBlank then
                // clears focus from both fields.
                progressView.setVisibility(View.VISIBLE);
                onClickBlank(v);
            }
        }
    }

    // 跳转至修改密码界面
    public void onClickForgetPassword(View v) {
        if (isFastClick()) {
            return;
        }

        ActivityUtil.start(this, ChangePwdActivity.class);
    }

    @TargetApi(23)
    @Override
    public void
    onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Skipped when the cache list is null. Entries are flattened into parallel arrays: with 2
        // cached accounts the keys are cache_size, cache_acct_0, cache_pwd_0, cache_acct_1 and
        // cache_pwd_1 (2*2+1 = 5), and cache_size holds "2".
        AccountManager session = AccountManager.INSTANCE;
        if (session.cachedAccounts != null) {
            String keys[] = new String[session.cachedAccounts.size() * 2 + 1];
            String values[] = new String[session.cachedAccounts.size() * 2 + 1];
            keys[0] = "cache_size";
            values[0] = String.valueOf(session.cachedAccounts.size());
            for (int i = 0; i < session.cachedAccounts.size(); i++) {
                keys[i * 2 + 1] = String.format(Locale.US, "cache_acct_%d", i);
                values[i * 2 + 1] = session.cachedAccounts.get(i).account;
                keys[i * 2 + 2] = String.format(Locale.US, "cache_pwd_%d", i);
                values[i * 2 + 2] = session.cachedAccounts.get(i).password;
            }
            CallbackDispatcher.saveSecurePrefs("com.privirix.qcabroadsdk.CacheAcctList", keys, values);
        }
    }

    /**
     * Ignore the back key while the config is loaded
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves the back key unhandled here while AppConfig.configLoaded is set;
        // every other key, and back before the config loads, goes to the base class.
        if (AppConfig.configLoaded && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Draw the popup list
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void onClickPopupAccountList(View v) {
        AccountManager session = AccountManager.INSTANCE;
        // With an empty cache no popup is built; the tap only flips the arrow's selected state.
        if (session.getCachedAccountCount() == 0) {
            accountSpinner.setSelected(!accountSpinner.isSelected());
            return;
        }

        // Built once and reused; its width is acctLayout's width at the moment it is built.
        if (accountPopup == null) {
            //List view
            ListView listView = new ListView(this);
            listView.setPadding(0, 4, 0, 0);
            listView.setDivider(getDrawable(R.drawable.qc_acct_listview_divider));
            listView.setDividerHeight(1);
            listView.setAdapter(accountAdapter);

            //PopupWindow, anchored on the account layout
            accountPopup = new PopupWindow(listView, acctLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            accountPopup.setBackgroundDrawable(ActivityUtil.getDrawable(this, R.drawable.qc_drawable_pop_list_bg));
            // On dismiss the arrow flips back upright and full-screen mode is restored.
            accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    accountSpinner.setScaleY(1f);
                    ActivityUtil.fullScreenMode(LoginPwdActivity.this);
                }
            });
        }

        if (!accountPopup.isShowing()) {
            if (session.getCachedAccountCount() == 0) {
                accountAdapter.notifyDataSetChanged();
                accountPopup.dismiss();
            } else {
                // Height is capped at three and a half rows. With 5 accounts and a 120 px field
                // the popup is 3.5 * 120 = 420 px tall; with 2 accounts it is 240 px.
                double count = accountAdapter.getCount();
                double showRows = count > 3 ? 3.5 : count;
                accountPopup.setHeight((int) (showRows * accountInput.getHeight()));
                accountPopup.showAsDropDown(acctLayout, 0, 0);
                // A scaleY of -1 turns the arrow upside down while the list is open.
                accountSpinner.setScaleY(-1f);
            }
        }
    }

    /**
     * Lists the cache in reverse index order, so position 0 shows the highest index. getCount
     * reports 1 when the cache is empty.
     */
    public class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            AccountManager session = AccountManager.INSTANCE;
            int size = session.getCachedAccountCount();
            return size > 0 ? size : 1;
        }

        @Override
        public Object getItem(int position) {
            AccountManager session = AccountManager.INSTANCE;
            int size = session.getCachedAccountCount();
            // With 4 cached accounts, position 0 maps to index 3 and position 3 to index 0;
            // positions beyond the cache give an empty string.
            return position < size ? session.getCachedAccount(size - 1 - position) : "";
        }

        @Override
        public long getItemId(int position) {
            AccountManager session = AccountManager.INSTANCE;
            // Returns the cache index for a position, with the same reversal as getItem; for an
            // empty cache this gives -1.
            return session.getCachedAccountCount() - 1 - position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The ListView reuses row views; the holder keeps the two child views, so they are
            // looked up once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.qc_list_item_cache_account, null);
                holder = new ViewHolder();
                holder.accountText = (TextView) convertView.findViewById(R.id.itemAccount);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.btnDeleteItem);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // item id actually the index
            final int accountIndex = (int) getItemId(position);
            // Listeners are set again on every bind, so a reused row acts on its current index and
            // not the one it first showed.
            final String account = AccountManager.INSTANCE.getCachedAccount(accountIndex);

            holder.accountText.setText(account);
            holder.accountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountInput.setText(account);
                    passwordInput.setText(AccountManager.INSTANCE.getCachedPassword(accountIndex));
                    accountPopup.dismiss();
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative index, as for the empty-cache placeholder row, removes nothing
                    // and just closes the popup.
                    if (accountIndex >= 0) {
                        AccountManager session = AccountManager.INSTANCE;
                        session.cachedAccounts.remove(accountIndex);
                        notifyDataSetChanged();

                        // While entries remain, the popup is resized with the same 3.5-row cap
                        // used when it opens; removing the last entry falls through to dismiss.
                        if (session.getCachedAccountCount() != 0) {
                            double count = accountAdapter.getCount();
                            double showRows = count > 3 ? 3.5 : count;
                            accountPopup.update(acctLayout.getWidth(), (int) (showRows * accountInput.getHeight()));
                            return;
                        }
                    }

                    accountPopup.dismiss();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public TextView accountText;
            public ImageButton deleteButton;
        }
    }
}
