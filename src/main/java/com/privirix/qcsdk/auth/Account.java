/*
 * Holds one user's login session and profile as public, mutable fields: tokens and session id,
 * profile strings, per-platform bound flags and display names, and the current and previous login
 * type. Code elsewhere reads and writes the fields directly, since there are no getters or checks.
 * The copy constructor takes a field-by-field snapshot of another instance. parseAccountType maps
 * a type name string to AccountType, and equals decides sameness from the login types and session
 * credentials alone.
 */
package com.privirix.qcsdk.auth;

import android.text.TextUtils;
import android.util.Log;

public final class Account {
    public String accessToken;
    public String avatarUrl;
    public boolean bound;
    public String countryCode;
    public String deviceId;
    public String email;
    public String twitterName;
    public String amazonName;
    public boolean frozen;
    public boolean guest;
    public boolean hasPassword;
    public boolean googleBound;
    public boolean twitterBound;
    public String nickname;
    public boolean facebookBound;
    public boolean amazonBound;
    public boolean newUser;
    public String phone;
    public String platformId;
    public String refreshToken;
    public String region;
    public String googleName;
    public String sessionId;
    public String facebookName;
    public long timestamp;
    public AccountType type;
    public String userId;
    public boolean isNew;
    /**
     * Neither constructor body touches this field, so it stays null until set; the copy
     * constructor copies it.
     */
    public String createdAt = null;
    /**
     * The chained assignment sets type to None and then previousType to the same value, so both
     * start as None. Field initializers run before either constructor body, and neither
     * constructor resets these two.
     */
    public AccountType previousType = this.type = AccountType.None;

    /**
     * Every assignment here equals the Java default for its field (null, false or 0L), so a new
     * Account has no user, no tokens and no platform bindings. type and previousType keep None
     * from their initializer.
     */
    public Account() {
        this.userId = null;
        this.nickname = null;
        this.email = null;
        this.accessToken = null;
        this.refreshToken = null;
        this.sessionId = null;
        this.platformId = null;
        this.avatarUrl = null;
        this.region = null;
        this.phone = null;
        this.isNew = false;
        this.guest = false;
        this.bound = false;
        this.frozen = false;
        this.newUser = false;
        this.timestamp = 0L;
        this.hasPassword = false;
        this.googleBound = false;
        this.facebookBound = false;
        this.twitterBound = false;
        this.amazonBound = false;
        this.countryCode = null;
        this.deviceId = null;
        this.googleName = null;
        this.facebookName = null;
        this.twitterName = null;
        this.amazonName = null;
    }

    /**
     * Resets the same fields as the no-argument constructor, then overwrites them from account.
     * String fields share references with account, but strings cannot change, so reassigning a
     * field on either object later does not affect the other. A null argument throws
     * NullPointerException at the first read of account.userId.
     */
    public Account(Account account) {
        this.userId = null;
        this.nickname = null;
        this.email = null;
        this.accessToken = null;
        this.refreshToken = null;
        this.sessionId = null;
        this.platformId = null;
        this.avatarUrl = null;
        this.region = null;
        this.phone = null;
        this.isNew = false;
        this.guest = false;
        this.bound = false;
        this.frozen = false;
        this.newUser = false;
        this.timestamp = 0L;
        this.hasPassword = false;
        this.googleBound = false;
        this.facebookBound = false;
        this.twitterBound = false;
        this.amazonBound = false;
        this.countryCode = null;
        this.deviceId = null;
        this.googleName = null;
        this.facebookName = null;
        this.twitterName = null;
        this.amazonName = null;
        this.userId = account.userId;
        this.nickname = account.nickname;
        this.type = account.type;
        this.previousType = account.previousType;
        this.email = account.email;
        this.accessToken = account.accessToken;
        this.refreshToken = account.refreshToken;
        this.sessionId = account.sessionId;
        this.platformId = account.platformId;
        this.avatarUrl = account.avatarUrl;
        this.region = account.region;
        this.phone = account.phone;
        this.guest = account.guest;
        this.bound = account.bound;
        this.frozen = account.frozen;
        this.newUser = account.newUser;
        this.timestamp = account.timestamp;
        this.hasPassword = account.hasPassword;
        this.googleBound = account.googleBound;
        this.amazonBound = account.amazonBound;
        this.facebookBound = account.facebookBound;
        this.twitterBound = account.twitterBound;
        this.googleName = account.googleName;
        this.amazonName = account.amazonName;
        this.facebookName = account.facebookName;
        this.twitterName = account.twitterName;
        this.deviceId = account.deviceId;
        this.createdAt = account.createdAt;
        this.isNew = account.isNew;
    }

    /**
     * Null or empty gives None, and "account" and "PriviRix" both give Normal. Matching is
     * case-sensitive apart from "None"/"none": "google" gives Google but "Google" gives Others.
     */
    public static AccountType parseAccountType(String typeName) {
        if (TextUtils.isEmpty(typeName) || "None".equals(typeName) || "none".equals(typeName)) {
            return AccountType.None;
        }
        if (typeName.equals("guest")) {
            return AccountType.Guest;
        }
        if (typeName.equals("account") || typeName.equals("PriviRix")) {
            return AccountType.Normal;
        }
        if (typeName.equals("google")) {
            return AccountType.Google;
        }
        if (typeName.equals("google_game")) {
            return AccountType.GoogleGame;
        }
        if (typeName.equals("amazon")) {
            return AccountType.Amazon;
        }
        if (typeName.equals("facebook")) {
            return AccountType.Facebook;
        }
        if (typeName.equals("twitter")) {
            return AccountType.Twitter;
        }
        if (typeName.equals("sms")) {
            return AccountType.PhoneSMS;
        }
        // The fallback is logged under the AcctInfo tag each time, so unrecognised names show up
        // in logcat.
        Log.i("AcctInfo", "Account type is others");
        return AccountType.Others;
    }

    /**
     * Sameness depends only on type, previousType, accessToken and sessionId; userId, profile
     * fields, bound flags and refreshToken are ignored. TextUtils.equals counts two nulls as
     * equal, so two freshly built Accounts (None, None, null, null) compare equal. type and
     * previousType on this object are dereferenced, so they must be non-null here.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        if (other instanceof Account) {
            Account account = (Account) other;
            if (this.type.equals(account.type) && this.previousType.equals(account.previousType) && TextUtils.equals(this.accessToken, account.accessToken) && TextUtils.equals(this.sessionId, account.sessionId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * None is the starting value of both type fields, and Others is the catch-all from
     * parseAccountType. Each other constant has its own name string there, and Normal has two.
     */
    public enum AccountType {
        None,
        Normal,
        Guest,
        Google,
        GoogleGame,
        Amazon,
        Facebook,
        Twitter,
        PhoneSMS,
        Others
    }
}
