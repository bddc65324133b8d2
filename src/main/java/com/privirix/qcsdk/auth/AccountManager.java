/*
 * Holds the signed-in session as one shared Account and keeps the lists of remembered accounts and
 * phone numbers, which are stored as numbered keys in secure preferences through
 * CallbackDispatcher. Login runs in one of two ways: loginWithType either reuses the cached
 * LoginCache token and expiry (game-token request, or a refresh first when expired) or starts the
 * login flow for a given type. socialLogin, bindSocial, unbindSocial, registerAccount, bindAccount
 * and queryAccountInfo each build headers and parameters and hand the reply to a callback object.
 * Readers of loginInfo lock on this instance, and resetAccount swaps in a fresh Account under the
 * same lock. logout signs out of the type-specific SDK and marks the login cache unusable.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.QCPlatformEx;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.BindAccountActivity;
import com.privirix.qcsdk.abroad.activity.BindEmailActivity;
import com.privirix.qcsdk.abroad.activity.Login2Activity;
import com.privirix.qcsdk.abroad.activity.LoginPwdActivity;
import com.privirix.qcsdk.abroad.activity.PhoneActivity;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.abroad.activity.RegisterActivity;
import com.privirix.qcsdk.abroad.delegate.ServiceChatDelegate;
import com.privirix.qcsdk.auth.Account.AccountType;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号数据模块
 *
 */
public final class AccountManager {

    /**
     * 单例入口
     */
    public static final AccountManager INSTANCE = new AccountManager();

    /**
     * The current session. Accessors in this class read it while holding this instance's lock.
     * resetAccount replaces the whole object instead of clearing its fields, so a reader gets
     * either the old session or the new one, never a mix of the two.
     */
    public Account loginInfo = new Account();

    /**
     * isPhoneBound uses this same field and treats any non-empty value as a bound phone.
     */
    public String getPhone() {
        synchronized (this) {
            return loginInfo.phone;
        }
    }

    /**
     * 当前登录用户的email
     */
    public String getEmail() {
        // The value returned is the region field. toJson derives is_privirix_email from that
        // field, and openAccountCenter shows it in the email dialog.
        synchronized (this) {
            return loginInfo.region;
        }
    }

    /**
     * None means no login. openAccountCenter and bindAccount branch on this value, while
     * resetAccount and logout check previousType through getLoginType.
     */
    public AccountType getPrimaryType() {
        synchronized (this) {
            return loginInfo.type;
        }
    }

    /**
     * Stays null until getCachedAccountCount or loadCachedAccounts loads it. saveCachedAccounts
     * writes it back only when it is non-null, so a list that was never loaded never overwrites
     * what is stored.
     */
    public ArrayList<AccountEntry> cachedAccounts = null;

    /**
     * One remembered account name with its password. Equality compares only the account name, so
     * list lookups such as contains, indexOf and remove treat two entries with the same name and
     * different passwords as the same entry.
     */
    public class AccountEntry {
        public String account, password;

        public AccountEntry(String account, String password) {
            this.account = account;
            this.password = password;
        }

        @Override
        public boolean equals(Object object) {
            if (object == null) return false;
            if (this == object) return true;

            if (object instanceof AccountEntry) {
                AccountEntry item = (AccountEntry) object;
                // The receiving entry's account is dereferenced here, so it must be non-null for
                // equals to return normally.
                return account.equals(item.account);
            } else {
                return false;
            }
        }
    }

    /**
     * 获取由本地缓存的账号名。
     *
     * @param id 索引，从0到{@link #getCachedAccountCount()}
     */
    public String getCachedAccount(int id) {
        // Reads cachedAccounts directly, so getCachedAccountCount must have loaded the list first.
        // An index outside 0 to count minus 1 yields null instead of an exception.
        if (id >= 0 && id < cachedAccounts.size()) {
            return cachedAccounts.get(id).account;
        } else {
            return null;
        }
    }

    /**
     * 获取由本地缓存的密码
     *
     * @param id 索引，从0到{@link #getCachedAccountCount()}
     */
    public String getCachedPassword(int id) {
        // Uses the same index as getCachedAccount, so the two calls with one id return a matching
        // name and password pair.
        if (id >= 0 && id < cachedAccounts.size()) {
            return cachedAccounts.get(id).password;
        } else {
            return null;
        }
    }

    /**
     * 返回缓存账号的数量
     */
    public int getCachedAccountCount() {
        // Only the first call reads storage. Later calls report the size of the in-memory list, so
        // changes made to the list are counted here before saveCachedAccounts stores them.
        if (cachedAccounts == null) cachedAccounts = loadCachedAccounts();
        return cachedAccounts.size();
    }

    /**
     * One remembered phone number. Equality compares the phone string only, and that string must
     * be non-null on the receiving entry.
     */
    public class PhoneEntry {

        public String phone;

        public PhoneEntry(String phone) {
            this.phone = phone;
        }

        @Override
        public boolean equals(Object object) {
            if (object == null) return false;
            if (this == object) return true;

            if (object instanceof PhoneEntry) {
                PhoneEntry item = (PhoneEntry) object;
                return this.phone.equals(item.phone);
            } else {
                return false;
            }
        }
    }

    /**
     * Stays null until getCachedPhoneCount loads it. saveCachedAccounts skips the phone list while
     * it is null.
     */
    public ArrayList<PhoneEntry> cachedPhones = null;

    /**
     * 获取由本地缓存的手机号。
     *
     * @param id 索引，从0到{@link #getCachedPhoneCount()}
     */
    public String getCachedPhone(int id) {
        // Reads cachedPhones directly, so getCachedPhoneCount must run first. An index out of
        // range gives null.
        if (id >= 0 && id < cachedPhones.size()) {
            return cachedPhones.get(id).phone;
        } else {
            return null;
        }
    }

    /**
     * 返回本地缓存的手机号数量
     */
    public int getCachedPhoneCount() {
        if (cachedPhones == null) {
            // A missing cache_size means no phone list was ever saved, and the result is an empty
            // list.
            String count_txt = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.CachePhoneList", "cache_size");
            if (count_txt == null) {
                cachedPhones = new ArrayList<>();
            } else {
                // Integer.parseInt throws NumberFormatException for text that is not a number.
                int count = Integer.parseInt(count_txt);
                String[] keys = new String[count];
                for (int i = 0; i < count; ++i) {
                    // These keys match the ones saveCachedAccounts writes. With a count of 2 they
                    // are cache_phone_0 and cache_phone_1. Locale.US keeps the digits ASCII
                    // whatever the device locale is.
                    keys[i] = String.format(Locale.US, "cache_phone_%d", i);
                }

                // results is read by position, in step with keys. When the load returns null the
                // list becomes empty instead of staying null, so later calls do not try to read
                // storage again.
                String[] results = CallbackDispatcher.loadSecurePrefs("com.privirix.qcabroadsdk.CachePhoneList", keys);
                if (results != null) {
                    cachedPhones = new ArrayList<>(count);
                    for (int i = 0; i < count; ++i) {
                        PhoneEntry entry = new PhoneEntry(results[i]);
                        cachedPhones.add(entry);
                    }
                } else {
                    cachedPhones = new ArrayList<>();
                }
            }
        }
        return cachedPhones.size();
    }

    /**
     * Writes both remembered lists back under the keys that loadCachedAccounts and
     * getCachedPhoneCount read. A list that was never loaded is left as it is stored.
     */
    public void saveCachedAccounts() {
        if (cachedAccounts != null) {
            // Slot 0 holds the size, and each account then takes two slots. For 2 accounts the
            // arrays have length 5: cache_size=2, cache_acct_0, cache_pwd_0, cache_acct_1,
            // cache_pwd_1.
            String[] keys = new String[cachedAccounts.size() * 2 + 1];
            String[] values = new String[cachedAccounts.size() * 2 + 1];
            keys[0] = "cache_size";
            values[0] = String.valueOf(cachedAccounts.size());
            for (int i = 0; i < cachedAccounts.size(); ++i) {
                keys[i * 2 + 1] = String.format(Locale.US, "cache_acct_%d", i);
                values[i * 2 + 1] = cachedAccounts.get(i).account;
                keys[i * 2 + 2] = String.format(Locale.US, "cache_pwd_%d", i);
                values[i * 2 + 2] = cachedAccounts.get(i).password;
            }
            // The loaders read only as many entries as cache_size says. Higher-numbered keys left
            // over from an earlier, longer list are therefore never read back.
            CallbackDispatcher.saveSecurePrefs("com.privirix.qcabroadsdk.CacheAcctList", keys, values);
        }
        if (cachedPhones != null) {
            // Each phone takes one slot after the size. For 3 phones there are 4 keys: cache_size,
            // then cache_phone_0 to cache_phone_2.
            String[] keys = new String[cachedPhones.size() + 1];
            String[] values = new String[cachedPhones.size() + 1];
            keys[0] = "cache_size";
            values[0] = String.valueOf(cachedPhones.size());
            for (int i = 0; i < cachedPhones.size(); ++i) {
                keys[i + 1] = String.format(Locale.US, "cache_phone_%d", i);
                values[i + 1] = cachedPhones.get(i).phone;
            }
            CallbackDispatcher.saveSecurePrefs("com.privirix.qcabroadsdk.CachePhoneList", keys, values);
        }
    }

    /**
     * When the list is already in memory, that same object is returned. Otherwise the loaded list
     * is stored in cachedAccounts before it is returned, so any change the caller makes to the
     * returned list changes the cache itself.
     */
    public final ArrayList<AccountEntry> loadCachedAccounts() {
        if (cachedAccounts != null) return cachedAccounts;

        String count_txt = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.CacheAcctList", "cache_size");
        if (count_txt == null) {
            cachedAccounts = new ArrayList<>();
            return cachedAccounts;
        }

        int count = Integer.parseInt(count_txt);
        // Keys are interleaved: entry i uses slots 2i and 2i+1. A count of 3 gives 6 keys, from
        // cache_acct_0 and cache_pwd_0 up to cache_acct_2 and cache_pwd_2.
        String[] keys = new String[count * 2];
        for (int i = 0; i < count; ++i) {
            int j = i * 2;
            keys[j] = String.format(Locale.US, "cache_acct_%d", i);
            keys[j + 1] = String.format(Locale.US, "cache_pwd_%d", i);
        }

        String[] results = CallbackDispatcher.loadSecurePrefs("com.privirix.qcabroadsdk.CacheAcctList", keys);
        if (results == null) {
            cachedAccounts = new ArrayList<>();
            return cachedAccounts;
        }

        cachedAccounts = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            int j = i * 2;
            // j and j+1 follow the interleaved key order, so each name is paired with the password
            // stored under the same index.
            AccountEntry entry = new AccountEntry(results[j], results[j + 1]);
            cachedAccounts.add(entry);
        }
        return cachedAccounts;
    }

    /**
     * Builds the login result object. The session fields come from info, but created_at, is_new
     * and is_privirix_email always come from this.loginInfo, so they belong to the same session
     * only when info is the current one. Returns null when a JSONException is thrown.
     */
    public final JSONObject toJson(Account info) {
        try {
            JSONObject result = new JSONObject();
            synchronized (this) {
                String primaryType = "None";
                // There is no default branch, so None and any type not listed keep "None". For
                // Others the raw type name is used as it is and is not mapped.
                switch (info.type) {
                    case Normal:
                        primaryType = "PriviRix";
                        break;
                    case Guest:
                        primaryType = "Guest";
                        break;
                    case Google:
                        primaryType = "Google";
                        break;
                    case GoogleGame:
                        primaryType = "GoogleGame";
                        break;
                    case Amazon:
                        primaryType = "Amazon";
                        break;
                    case Facebook:
                        primaryType = "Facebook";
                        break;
                    case Twitter:
                        primaryType = "Twitter";
                        break;
                    case PhoneSMS:
                        primaryType = "Sms";
                        break;
                    case Others:
                        // For Others the type string is info.userId.
                        primaryType = info.userId;
                }

                String loginType = "None";
                // previousType sets login_type. For Google, GoogleGame, Amazon, Facebook, Twitter
                // and Sms it also replaces the type chosen above, while Normal and Guest keep it.
                // Example: type Normal with previousType Facebook gives type "Facebook" and
                // login_type "Facebook". Others uses info.nickname for both keys.
                switch (info.previousType) {
                    case Normal:
                        loginType = "PriviRix";
                        break;
                    case Guest:
                        loginType = "Guest";
                        break;
                    case Google:
                        loginType = "Google";
                        primaryType = "Google"; // Override
                        break;
                    case GoogleGame:
                        loginType = "GoogleGame";
                        primaryType = "GoogleGame"; // Override
                        break;
                    case Amazon:
                        loginType = "Amazon";
                        primaryType = "Amazon"; // Override
                        break;
                    case Facebook:
                        loginType = "Facebook";
                        primaryType = "Facebook"; // Override
                        break;
                    case Twitter:
                        loginType = "Twitter";
                        primaryType = "Twitter"; // Override
                        break;
                    case PhoneSMS:
                        loginType = "Sms";
                        primaryType = "Sms"; // Override
                        break;
                    case Others:
                        primaryType = info.nickname; // Override
                        loginType = primaryType;
                }

                result.put("name", info.sessionId);
                result.put("token", info.accessToken);
                result.put("type", primaryType);
                result.put("login_type", loginType);
                // On the cached login path, loginWithType sets timestamp from the stored
                // expires_in value, which is in seconds.
                result.put("expire_time", info.timestamp);
                result.put("userId", info.platformId);
                result.put("auth_code", info.refreshToken);
                result.put("created_at", this.loginInfo.createdAt);
                result.put("is_new", this.loginInfo.isNew);
                // True whenever loginInfo.region is non-empty, the same field getEmail returns.
                result.put("is_privirix_email", !TextUtils.isEmpty(this.loginInfo.region));
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * None here stands for "not logged in" in both resetAccount and logout.
     */
    public AccountType getLoginType() {
        synchronized (this) {
            return loginInfo.previousType;
        }
    }

    /**
     * The value returned is the email field. Requests send it as the Bearer token, and socialLogin
     * fills it from access_token.
     */
    public String getToken() {
        synchronized (this) {
            return loginInfo.email;
        }
    }

    public boolean isAmazonBound() {
        synchronized (this) {
            return loginInfo.amazonBound;
        }
    }

    public boolean isFacebookBound() {
        synchronized (this) {
            return loginInfo.facebookBound;
        }
    }

    public boolean isGoogleBound() {
        synchronized (this) {
            return loginInfo.googleBound;
        }
    }

    public boolean isPhoneBound() {
        synchronized (this) {
            return !TextUtils.isEmpty(loginInfo.phone);
        }
    }

    /**
     * Reports the hasPassword flag.
     */
    public boolean isEmailBound() {
        synchronized (this) {
            return loginInfo.hasPassword;
        }
    }

    public boolean isTwitterBound() {
        synchronized (this) {
            return loginInfo.twitterBound;
        }
    }


    /**
     * 重置账号
     */
    public void resetAccount(boolean notify) {
        // Because of this early return, resetAccount sends no logout notice when nobody is logged
        // in. logout posts LogoutTask itself for that case.
        if (getLoginType() == AccountType.None) {
            // 没有登录。直接返回
            return;
        }

        // 重置账号
        Account new_inst = new Account();
        synchronized (this) {
            loginInfo = new_inst;
        }

        if (notify) {
            // LogoutTask runs on the UI thread. logout passes its show_prompt flag through as
            // notify.
            ActivityUtil.runOnUIThread(new LogoutTask(this));
        }
    }

    /**
     * 按登录类型登录。类型为None时按上次缓存的登录数据登录。
     */
    public void loginWithType(final Activity activity, final AccountType loginType, final boolean show_prompt) {
        // Each branch that handles its type returns. A break leaves the switch and opens
        // Login2Activity at the end. That happens for None with no usable cache or an unknown
        // cached type, and for Normal without a prompt.
        switch (loginType) {
            case None: {
                // 加载上次登录的数据
                String last_db_acct_type = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type");
                Log.i("silentLogin", " type:" + last_db_acct_type + " last_login_type:" + CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type"));
                // An empty value, "none" or "None" means there is no usable cache. The switch
                // breaks and the login screen at the end of the method opens. logout writes
                // "none" for exactly this case.
                if (!TextUtils.isEmpty(last_db_acct_type) && !last_db_acct_type.equals("none") && !last_db_acct_type.equals("None")) {
                    // The token and expiry come from the same LoginCache keys that socialLogin
                    // writes after a successful platform login.
                    String last_token = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.LoginCache", "access_token");
                    String last_expire_time_str = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.LoginCache", "expires_in");
                    // 没有token时，按上次的账号类型重新登录
                    if (TextUtils.isEmpty(last_token)) {
                        // With no token, the stored login type decides how to sign in again. Any
                        // value not listed here, including "sms", breaks out of the switch to the
                        // login screen.
                        if (last_db_acct_type.equals("account")) {
                            // 登录
                            String last_acct = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct");
                            String last_pwd = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password");
                            Account info = new Account();
                            info.type = AccountType.Normal;
                            info.sessionId = last_acct;
                            // The stored password goes into avatarUrl, the field that the login
                            // and register paths in this class send as the password.
                            info.avatarUrl = last_pwd;
                            AccountLogin.INSTANCE.login(activity, info, false, true);
                            return;
                        } else if (last_db_acct_type.equals("guest")) {
                            AccountLogin.INSTANCE.guestLogin(activity, false, true);
                            return;
                        } else if (last_db_acct_type.equals("google")) {
                            GoogleLoginManager mgr = GoogleLoginManager.getInstance();
                            if (!mgr.enabled) {
                                // When Google sign-in is disabled, BaseActivityCloser is posted on
                                // the UI thread and no sign-in is attempted.
                                ActivityUtil.runOnUIThread(new BaseActivityCloser(mgr, activity));
                            } else {
                                mgr.signIn(activity, false, true);
                            }
                            return;
                        } else if (last_db_acct_type.equals("google_game")) {
                            GoogleGamesManager.instance.signIn(activity, true);
                            return;
                        } else if (last_db_acct_type.equals("amazon")) {
                            AmazonLoginManager mgr = AmazonLoginManager.getInstance();
                            // When Amazon is not initialized, this returns without opening a
                            // screen or sending any callback.
                            if (!mgr.initialized) return;
                            mgr.signIn(activity, false, true);
                            return;
                        } else if (last_db_acct_type.equals("facebook")) {
                            FacebookManager.getInstance().login(activity, true);
                            return;
                        } else if (last_db_acct_type.equals("twitter")) {
                            TwitterDelegate.getInstance().login(activity, 0, true);
                            return;
                        }
                        break;
                    }
                    // With a token, the session is resumed rather than started again. The token
                    // goes into email, and the cached type name is mapped to an AccountType, where
                    // "sms" maps to PhoneSMS.
                    Account acct = new Account();
                    acct.email = last_token;
                    AccountType last_type = null;
                    if (last_db_acct_type.equals("account")) last_type = AccountType.Normal;
                    else if (last_db_acct_type.equals("guest")) last_type = AccountType.Guest;
                    else if (last_db_acct_type.equals("google")) last_type = AccountType.Google;
                    else if (last_db_acct_type.equals("google_game"))
                        last_type = AccountType.GoogleGame;
                    else if (last_db_acct_type.equals("amazon")) last_type = AccountType.Amazon;
                    else if (last_db_acct_type.equals("facebook"))
                        last_type = AccountType.Facebook;
                    else if (last_db_acct_type.equals("twitter")) last_type = AccountType.Twitter;
                    else if (last_db_acct_type.equals("sms")) last_type = AccountType.PhoneSMS;
                    // For an unrecognised type name, type and previousType keep whatever values a
                    // new Account starts with.
                    if (last_type != null) {
                        acct.type = last_type;
                        acct.previousType = last_type;
                    }
                    // The stored expiry is compared in seconds since the epoch. Example: stored
                    // 5000 against a current 4000000 ms (4000 s) is still valid, so the game token
                    // is requested at once. Long.parseLong throws for text that is not a number.
                    if (!TextUtils.isEmpty(last_expire_time_str) && Long.parseLong(last_expire_time_str) > System.currentTimeMillis() / 1000) {
                        acct.timestamp = Long.parseLong(last_expire_time_str);
                        // allowRetry is true on this path.
                        requestGameToken(activity, acct, show_prompt, true);
                        return;
                    }
                    // token已过期，刷新token
                    HashMap<String, String> header = new HashMap<>();
                    header.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
                    header.put("Authorization", "Bearer " + acct.email);
                    HttpClient.HttpCallback callback = new TokenRefreshCallback(this, show_prompt, acct, activity);
                    DebugLog http = new DebugLog();
                    // The refresh is a POST that sends no body parameters.
                    http.sendRequest(new String[]{CallbackDispatcher.buildRegionUrl("https://%s.sdk-api.example/refresh")}, header, null, HttpClient.HttpMethod.POST, callback, true);
                    return;
                }
                break;
            }
            case Normal: {
                // Without a prompt this falls through to Login2Activity instead of the password
                // screen.
                if (show_prompt) {
                    Intent intent = new Intent(activity, LoginPwdActivity.class);
                    intent.putExtra("isDefault", true);
                    ActivityUtil.start(activity, intent);
                    return;
                }
                break;
            }
            case Guest:
                AccountLogin.INSTANCE.guestLogin(activity, show_prompt, false);
                return;
            case Google: {
                GoogleLoginManager mgr = GoogleLoginManager.getInstance();
                if (!mgr.enabled) {
                    ActivityUtil.runOnUIThread(new BaseActivityCloser(mgr, activity));
                } else {
                    mgr.signIn(activity, false, show_prompt);
                }
                return;
            }
            case GoogleGame:
                GoogleGamesManager.instance.signIn(activity, show_prompt);
                return;

            case Amazon: {
                AmazonLoginManager mgr = AmazonLoginManager.getInstance();
                if (!mgr.initialized) return;
                mgr.signIn(activity, false, show_prompt);
                return;
            }
            case Facebook:
                FacebookManager.getInstance().login(activity, show_prompt);
                return;
            case Twitter:
                TwitterDelegate.getInstance().login(activity, 0, show_prompt);
                return;
            case PhoneSMS: {
                Intent intent = new Intent(activity, PhoneActivity.class);
                // The phone screen always opens, whatever show_prompt is. The flag only becomes
                // the isDefault extra.
                intent.putExtra("isDefault", show_prompt);
                ActivityUtil.start(activity, intent);
                return;
            }
            default:
                // Any type not handled above is only logged. No screen opens and no callback
                // fires.
                Log.e("QCLogin", "Unrecognized login type");
                return;
        }
        ActivityUtil.start(activity, Login2Activity.class);
    }

    /**
     * 用平台token获取游戏token
     */
    public void requestGameToken(Activity activity, Account new_inst, boolean show_prompt, boolean allowRetry) {
        // Exchanges the platform token held in new_inst.email for a game token for the configured
        // game id. LoginResultCallback gets new_inst, show_prompt and allowRetry to finish the
        // login.
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        header.put("Authorization", "Bearer " + new_inst.email);

        HashMap<String, Object> params = new HashMap<>();
        params.put("game_id", ActivityUtil.getQcGameID());

        HttpClient.HttpCallback responseHandler = new LoginResultCallback(this, show_prompt, new_inst, activity, allowRetry);
        DebugLog httpUtil = new DebugLog();
        httpUtil.sendRequest(new String[]{CallbackDispatcher.buildRegionUrl("https://%s.sdk-api.example/game-token")}, header, params, HttpClient.HttpMethod.POST, responseHandler, true);
    }

    /**
     * 查询平台账号信息
     */
    public final void queryAccountInfo(Activity activity, Runnable postLoad, boolean show_prompt, boolean allowRetry, boolean needTry) {
        // A null token means no session. The method clears AppConfig.initDone and returns without
        // sending a request, and postLoad is not run. An empty token still passes this check.
        String token = getToken();
        if (token == null) {
            Log.w("QcAcct", "Query account before login, ignore");
            AppConfig.initDone = false;
            return;
        }

        HashMap<String, String> header = new HashMap<>();
        header.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        header.put("Authorization", "Bearer " + getToken());

        // postLoad goes to AccountInfoCallback, so it can only run from the handling of the
        // response.
        HttpClient.HttpCallback responseHandler = new AccountInfoCallback(this, show_prompt, allowRetry, activity, needTry, postLoad);
        DebugLog httpUtil = new DebugLog();
        httpUtil.sendRequest(new String[]{CallbackDispatcher.buildRegionUrl("https://%s.sdk-api.example/user/info")}, header, null, HttpClient.HttpMethod.GET, responseHandler, true);
    }

    /**
     * 绑定社交账号
     *
     * @param new_inst 要绑定的社交账号
     */
    public void bindSocial(final Activity activity, final Account new_inst) {
        // bindCallback is created before the request and passed to BindAccountCallback, which
        // handles the server reply.
        final AccountBindCallback bindCallback = new AccountBindCallback(this, activity, new_inst);
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        // The current session's token authorises the bind.
        header.put("Authorization", "Bearer " + loginInfo.email);

        HashMap<String, Object> params = new HashMap<>();
        params.put("oauth_id", new_inst.accessToken);
        params.put("game_id", ActivityUtil.getQcGameID());
        params.put("platform", "android");
        // Google and Amazon send region as the name when it is non-empty, and sessionId otherwise.
        // Facebook and Twitter send sessionId. SMS sends countryCode as code and no oauth_token.
        // Any other type returns before any request, so no callback is ever called.
        if (new_inst.type.equals(AccountType.Google)) {
            params.put("oauth_token", new_inst.avatarUrl);
            params.put("name", TextUtils.isEmpty(new_inst.region) ? new_inst.sessionId : new_inst.region);
            params.put("channel", "google");
        } else if (new_inst.type.equals(AccountType.Amazon)) {
            params.put("oauth_token", new_inst.avatarUrl);
            params.put("name", TextUtils.isEmpty(new_inst.region) ? new_inst.sessionId : new_inst.region);
            params.put("channel", "amazon");
        } else if (new_inst.type.equals(AccountType.Facebook)) {
            params.put("oauth_token", new_inst.avatarUrl);
            params.put("channel", "facebook");
            params.put("name", new_inst.sessionId);
        } else if (new_inst.type.equals(AccountType.Twitter)) {
            params.put("oauth_token", new_inst.avatarUrl);
            params.put("channel", "twitter");
            params.put("name", new_inst.sessionId);
        } else if (new_inst.type.equals(AccountType.PhoneSMS)) {
            params.put("channel", "sms");
            params.put("code", new_inst.countryCode);
            params.put("name", new_inst.sessionId);
        } else {
            return;
        }
        HttpClient.HttpCallback responseHandler = new BindAccountCallback(this, activity, bindCallback, new_inst);
        DebugLog httpUtil = new DebugLog();
        httpUtil.sendRequest(new String[]{CallbackDispatcher.buildRegionUrl("https://%s.sdk-api.example/socialite/bind")}, header, params, HttpClient.HttpMethod.POST, responseHandler, true);

    }

    /**
     * The account name comes from sessionId and the password from avatarUrl. No Authorization
     * header is sent, because there is no session yet. mode travels inside ResultCallback, and
     * RegisterCallback gets the name and password to use after registration.
     */
    public void registerAccount(Activity activity, int mode, final String code,
                                String realName, String idCardNo, String birthday, String address, String phone_number, String email,
                                String idCardDate, String idCardAuthority, Account new_inst) {

        AccountLogin login = AccountLogin.INSTANCE;
        final String account = new_inst.sessionId;
        final String password = new_inst.avatarUrl;
        AccountLogin.ResultCallback cb = new AccountLogin.ResultCallback(this, mode, activity, new_inst);

        HashMap<String, String> header = new HashMap<>();
        header.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        HashMap<String, Object> params = new HashMap<>();

        params.put("account", account);
        params.put("password", password);
        // The optional fields below are added only when non-empty.
        params.put("code", code);
        // Each of these optional profile fields is sent only when it is non-empty.
        if (!TextUtils.isEmpty(realName)) params.put("name", realName);
        if (!TextUtils.isEmpty(idCardNo)) params.put("id_card", idCardNo);
        if (!TextUtils.isEmpty(birthday)) params.put("birthday", birthday);
        if (!TextUtils.isEmpty(address)) params.put("address", address);
        if (!TextUtils.isEmpty(phone_number)) params.put("phone", phone_number);
        if (!TextUtils.isEmpty(email)) params.put("email", email);
        if (!TextUtils.isEmpty(idCardDate)) params.put("id_card_date", idCardDate);
        if (!TextUtils.isEmpty(idCardAuthority)) params.put("id_card_authority", idCardAuthority);

        HttpClient.HttpCallback responseHandler = new RegisterCallback(login, cb, activity, account, password);
        DebugLog httpUtil = new DebugLog();
        httpUtil.sendRequest(new String[]{CallbackDispatcher.buildRegionUrl("https://%s.sdk-api.example/register")}, header, params, HttpClient.HttpMethod.POST, responseHandler, true);

    }

    /**
     * 解绑社交账号
     *
     * @param type 渠道类型
     */
    public void unbindSocial(final Activity activity, final String account, final AccountType type) {
        // The account argument is used only for SMS, where it is sent as code. Types without a
        // channel return before any request is sent.
        final AccountUnbindCallback callback = new AccountUnbindCallback(this, activity, type);

        HashMap<String, String> header = new HashMap<>();
        header.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        // The current session's token authorises the unbind.
        header.put("Authorization", "Bearer " + loginInfo.email);

        HashMap<String, Object> params = new HashMap<>();
        params.put("game_id", ActivityUtil.getQcGameID());
        params.put("platform", "android");
        if (type.equals(AccountType.Google)) {
            params.put("channel", "google");
        } else if (type.equals(AccountType.Amazon)) {
            params.put("channel", "amazon");
        } else if (type.equals(AccountType.Facebook)) {
            params.put("channel", "facebook");
        } else if (type.equals(AccountType.Twitter)) {
            params.put("channel", "twitter");
        } else if (type.equals(AccountType.PhoneSMS)) {
            params.put("channel", "sms");
            params.put("code", account);
        } else {
            return;
        }
        HttpClient.HttpCallback responseHandler = new UnbindAccountCallback(this, activity, callback);
        DebugLog httpUtil = new DebugLog();
        httpUtil.sendRequest(new String[]{CallbackDispatcher.buildRegionUrl("https://%s.sdk-api.example/socialite/unbind")}, header, params, HttpClient.HttpMethod.POST, responseHandler, true);

    }

    /**
     * 用第三方账号登录平台，成功后获取游戏token
     *
     * @param notifyFail 失败时是否通知登录失败
     */
    public void socialLogin(final Account info, final boolean notifyFail) {
        // Logs in to the platform with a third-party credential. No Authorization header is sent,
        // because no platform token exists yet. On success the token and expiry are saved to
        // LoginCache and requestGameToken follows.
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());

        HashMap<String, Object> params = new HashMap<>();
        params.put("oauth_id", info.accessToken);
        params.put("game_id", ActivityUtil.getQcGameID());
        params.put("platform", "android");
        if (info.type.equals(AccountType.Google)) {
            params.put("oauth_token", info.avatarUrl);
            // email is added only when region is non-null, but name falls back to sessionId
            // whenever region is empty.
            if (info.region != null) params.put("email", info.region);
            params.put("name", TextUtils.isEmpty(info.region) ? info.sessionId : info.region);
            params.put("channel", "google");
        } else if (info.type.equals(AccountType.GoogleGame)) {
            params.put("oauth_token", info.avatarUrl);
            // For GoogleGame, accessToken is sent both as oauth_id and as player_id.
            if (info.accessToken != null) params.put("player_id", info.accessToken);
            params.put("name", info.sessionId);
            params.put("channel", "google_game");
        } else if (info.type.equals(AccountType.Amazon)) {
            params.put("oauth_token", info.avatarUrl);
            if (info.region != null) params.put("email", info.region);
            params.put("name", TextUtils.isEmpty(info.region) ? info.sessionId : info.region);
            params.put("channel", "amazon");
        } else if (info.type.equals(AccountType.Facebook)) {
            params.put("oauth_token", info.avatarUrl);
            params.put("channel", "facebook");
            params.put("name", info.sessionId);
        } else if (info.type.equals(AccountType.Twitter)) {
            params.put("oauth_token", info.avatarUrl);
            params.put("channel", "twitter");
            params.put("name", info.sessionId);
        } else if (info.type.equals(AccountType.PhoneSMS)) {
            // A type outside these branches still sends the request, with only oauth_id, game_id
            // and platform.
            params.put("code", info.countryCode);
            params.put("channel", "sms");
            params.put("name", info.sessionId);
        }

        HttpClient.HttpCallback responseHandler = new HttpClient.HttpCallback() {
            @Override
            public void onError(int code, String msg, Exception e) {
                // A 200 or 408 with a timeout exception shows the timeout box below. Every other
                // failure, a 408 reply of the server too, shows the generic box with its code.
                if (code != 200 && code != 408 || !(e instanceof TimeoutException || e instanceof SocketTimeoutException)) {
                    String failed = ActivityUtil.getLocalizedString(R.string.qc_sdk_oauth_to_sdk_server_failed, "qc_sdk_oauth_to_sdk_server_failed");
                    String message = failed + "(" + code + ")";
                    // For codes 0 and -1 with a message, the reason text is picked from the
                    // message. Example: "Unable to resolve host" contains "host", so the
                    // host-lookup text is used. In this case the numeric code is dropped from the
                    // message box.
                    if ((code == 0 || code == -1) && !TextUtils.isEmpty(msg)) {
                        int reasonId;
                        String reasonKey;
                        if (msg.contains("SSL")) {
                            reasonId = R.string.qc_sdk_android_share_ssl_fail;
                            reasonKey = "qc_sdk_android_share_ssl_fail";
                        } else if (msg.contains("host") || msg.contains("hostname")) {
                            reasonId = R.string.qc_sdk_android_share_host_lookup;
                            reasonKey = "qc_sdk_android_share_host_lookup";
                        } else {
                            reasonId = R.string.qc_sdk_giab_network_down;
                            reasonKey = "qc_sdk_giab_network_down";
                        }
                        message = ActivityUtil.getLocalizedString(R.string.qc_sdk_oauth_to_sdk_server_failed, "qc_sdk_oauth_to_sdk_server_failed")
                                + "(" + ActivityUtil.getLocalizedString(reasonId, reasonKey) + ")";
                    }
                    // This branch calls openMsgBox directly, while the timeout branch posts its
                    // box through runOnUIThread.
                    ActivityUtil.openMsgBox(message);
                    if (notifyFail) {
                        CallbackRegistry.getDefaultCallback().onLoginFail();
                    }
                    return;
                }
                // This point is reached only for code 200 or 408 together with a timeout
                // exception.
                if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                    ActivityUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out"));
                            if (notifyFail) {
                                CallbackRegistry.getDefaultCallback().onLoginFail();
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.d("sdk-api.example/socialite", " onSuccess");
                if (response == null) {
                    // Both the full-width and the ASCII colon are removed from the failure text,
                    // because no reason follows it here.
                    ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_oauth_to_sdk_server_failed, "qc_sdk_oauth_to_sdk_server_failed")
                            .replace("\uff1a", "").replace(":", ""));
                    if (notifyFail) {
                        CallbackRegistry.getDefaultCallback().onLoginFail();
                    }
                    return;
                }
                try {
                    JSONObject result = new JSONObject(response);
                    // A missing status key makes getBoolean throw JSONException, which the catch
                    // below handles.
                    if (!result.getBoolean("status")) {
                        ActivityUtil.openMsgBox(result.getString("message"));
                        if (notifyFail) {
                            CallbackRegistry.getDefaultCallback().onLoginFail();
                        }
                        return;
                    }
                    JSONObject data = result.optJSONObject("data");
                    // When there is no data, the open alert is dismissed, the third-party SDK is
                    // signed out without a prompt, and a failure is reported when notifyFail is
                    // set.
                    if (data == null) {
                        ActivityUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                Activity currentActivity = ActivityUtil.getCurrentActivity();
                                if (currentActivity instanceof QCBaseActivity) {
                                    ((QCBaseActivity) currentActivity).dismissAlert();
                                }
                            }
                        });
                        logoutThirdParty(AccountManager.this, info, false);
                        if (notifyFail) {
                            CallbackRegistry.getDefaultCallback().onLoginFail();
                        }
                        return;
                    }
                    info.email = data.getString("access_token");
                    info.timestamp = data.getLong("expires_in");
                    // These are the keys loginWithType reads for a cached login, so a later silent
                    // start can reuse this token. last_acct_type is not written here.
                    CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "access_token", info.email);
                    CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "expires_in", "" + info.timestamp);
                    Activity currentActivity = ActivityUtil.getCurrentActivity();
                    // Falls back to the game's main activity when no activity is current.
                    Activity activity = currentActivity == null ? QCPlatformEx.getInstance().getGameMainActivity() : currentActivity;
                    // No prompt is shown, and notifyFail is passed on as allowRetry.
                    requestGameToken(activity, info, false, notifyFail);
                } catch (JSONException e) {
                    // A parse failure only dismisses the alert and reports failure. No message box
                    // is shown.
                    e.printStackTrace();
                    ActivityUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Activity currentActivity = ActivityUtil.getCurrentActivity();
                            if (currentActivity instanceof QCBaseActivity) {
                                ((QCBaseActivity) currentActivity).dismissAlert();
                            }
                        }
                    });
                    if (notifyFail) {
                        CallbackRegistry.getDefaultCallback().onLoginFail();
                    }
                }
            }
        };
        DebugLog httpUtil = new DebugLog();
        httpUtil.sendRequest(new String[]{CallbackDispatcher.buildRegionUrl("https://%s.sdk-api.example/socialite")}, header, params, HttpClient.HttpMethod.POST, responseHandler, true);
    }

    /**
     * Signs out only of the SDK that matches info.type: Google when enabled, Facebook through
     * checkLoginStatus when initialized, and Amazon and Twitter unconditionally. GoogleGame,
     * PhoneSMS and other types do nothing here.
     */
    public static void logoutThirdParty(AccountManager instance, Account info, boolean show_prompt) {
        if (info.type.equals(AccountType.Google)) {
            GoogleLoginManager google = GoogleLoginManager.getInstance();
            if (google.enabled) google.signOut(false, show_prompt);
        } else if (info.type.equals(AccountType.Amazon)) {
            AmazonLoginManager.getInstance().signOut(ActivityUtil.getAppContext(), show_prompt);
        } else if (info.type.equals(AccountType.Facebook)) {
            FacebookManager fb = FacebookManager.getInstance();
            if (fb.initialized) {
                fb.checkLoginStatus(false, show_prompt);
            }
        } else if (info.type.equals(AccountType.Twitter)) {
            TwitterDelegate twitter = TwitterDelegate.getInstance();
            twitter.signOut(0, show_prompt);
        }
    }

    /**
     * 登出当前账号并清空登录缓存
     */
    public void logout(boolean show_prompt) {
        // The cases differ in whether resetAccount runs. None posts LogoutTask directly, because
        // resetAccount would return early. Normal, Guest and PhoneSMS reset the account. Google,
        // Amazon, Facebook and Twitter only sign out of their SDKs and do not call resetAccount in
        // this method.
        switch (getLoginType()) {
            case None:
                ActivityUtil.runOnUIThread(new LogoutTask(INSTANCE));
                break;
            case GoogleGame: {
                GoogleGamesManager gg = GoogleGamesManager.instance;
                gg.achievementsClient = null;
                gg.leaderboardsClient = null;
                // When Google Games is disabled this breaks, so the account is not reset.
                // Otherwise signedIn is cleared and execution falls through into resetAccount.
                if (!gg.enabled) {
                    break;
                }
                gg.signedIn = false;
            }
            // 继续重置账号
            case Normal:
            case Guest:
            case PhoneSMS:
                INSTANCE.resetAccount(show_prompt);
                break;
            case Google: {
                GoogleGamesManager gg = GoogleGamesManager.instance;
                gg.achievementsClient = null;
                gg.leaderboardsClient = null;
                GoogleLoginManager google = GoogleLoginManager.getInstance();
                if (google.enabled) {
                    google.signOut(false, show_prompt);
                }
                break;
            }
            case Amazon:
                AmazonLoginManager.getInstance().signOut(ActivityUtil.getAppContext(), show_prompt);
                break;
            case Facebook: {
                FacebookManager fb = FacebookManager.getInstance();
                if (fb.initialized) {
                    fb.checkLoginStatus(false, show_prompt);
                }
                break;
            }
            case Twitter:
                TwitterDelegate.getInstance().signOut(0, show_prompt);
                break;
            default:
                break;
        }
        // 清空登录缓存
        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "none");
        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "access_token", (String) null);
        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "expires_in", (String) null);
        // The chat service is logged out for every login type.
        ServiceChatDelegate.getInstance().logout();
    }

    /**
     * 平台账号中心
     */
    public void openAccountCenter(final Activity activity) {
        // Not logged in shows a message. A Normal account shows the email dialog when getEmail is
        // non-empty, and opens BindEmailActivity otherwise. Any other type with hasPassword shows
        // the dialog when an email exists, or opens BindAccountActivity with mode 0. Without
        // hasPassword it opens RegisterActivity with mode 3.
        if (getPrimaryType() == AccountType.None) {
            String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_yet_not, "qc_sdk_login_yet_not");
            ActivityUtil.openMsgBox(msg, activity);
        } else if (getPrimaryType() == AccountType.Normal) {
            // The email shown comes from getEmail, which reads the region field.
            final String email = INSTANCE.getEmail();
            if (!TextUtils.isEmpty(email)) {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        QCAlertDialog.createDialog(activity,
                                null, ActivityUtil.getLocalizedString(R.string.qc_sdk_account_info_email2, "qc_sdk_account_info_email2")+ ": " + email)
                                .show();
                    }
                });
            } else {
                ActivityUtil.start(activity, BindEmailActivity.class);
            }
        } else {
            if (INSTANCE.isEmailBound()) {
                final String email = INSTANCE.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    ActivityUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            QCAlertDialog.createDialog(activity, null, ActivityUtil.getLocalizedString(R.string.qc_sdk_account_info_email2, "qc_sdk_account_info_email2")+ ": " + email)
                                    .show();
                        }
                    });
                } else {
                    Intent intent = new Intent(activity, BindAccountActivity.class);
                    intent.putExtra("mode", 0);
                    ActivityUtil.start(activity, intent);
                }
            } else {
                Intent intent = new Intent(activity, RegisterActivity.class);
                intent.putExtra("mode", 3);
                ActivityUtil.start(activity, intent);
            }

        }
    }

    /**
     * 绑定平台账号
     */
    public void bindAccount(final Activity activity, int bindType,
                            final String account, final String password) {
        // A Normal session already has a platform account, and None has no session. Both cases
        // dismiss the alert and show a message without sending a request.
        if (getPrimaryType() == AccountType.Normal) {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof QCBaseActivity) {
                        ((QCBaseActivity) activity).dismissAlert();
                    }
                }
            });
            String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_bind_account_already, "qc_sdk_bind_account_already");
            ActivityUtil.openMsgBox(msg, activity);
            return;

        } else if (getPrimaryType() == AccountType.None) {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof QCBaseActivity) {
                        ((QCBaseActivity) activity).dismissAlert();
                    }
                }
            });
            String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_yet_not, "qc_sdk_login_yet_not");
            ActivityUtil.openMsgBox(msg, activity);
            return;
        }

        // The password is carried in avatarUrl, the same field that registerAccount and the cached
        // login read as the password.
        final Account instance = new Account();
        instance.sessionId = account;
        instance.avatarUrl = password;

        AccountLogin login = AccountLogin.INSTANCE;

        // The session is read once, so the Bearer token comes from this snapshot even if loginInfo
        // is replaced later.
        Account current = this.loginInfo;
        // bindType is passed only to LoginResultAdapter. BindPlatformAccountCallback receives that
        // adapter together with the new account to handle the reply.
        UserSession.LoginResultAdapter bindListener = new UserSession.LoginResultAdapter(this, bindType, activity);
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        header.put("Authorization", "Bearer " + current.email);

        HashMap<String, Object> params = new HashMap<>();
        params.put("account", instance.sessionId);
        params.put("password", instance.avatarUrl);
        params.put("game_id", ActivityUtil.getQcGameID());
        HttpClient.HttpCallback responseHandler = new BindPlatformAccountCallback(login, bindListener, instance);
        DebugLog httpUtil = new DebugLog();
        httpUtil.sendRequest(new String[]{CallbackDispatcher.buildRegionUrl("https://%s.sdk-api.example/user/bind")}, header, params, HttpClient.HttpMethod.POST, responseHandler, true);

    }

}
