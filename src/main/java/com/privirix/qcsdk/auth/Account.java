package com.privirix.qcsdk.auth;

import android.text.TextUtils;
import android.util.Log;

/**
 * Mutable holder of one account's state; every field is public and set directly.
 */
public final class Account {
    public String accessToken;
    public String avatarUrl;
    public boolean bound;
    public String countryCode;
    public String deviceId;
    public String email;
    public String extra;
    public String extraInfo;
    public boolean frozen;
    public boolean guest;
    public boolean hasPassword;
    public boolean hasPhone;
    public boolean loggedIn;
    public String nickname;
    public boolean needsBind;
    public boolean newRegister;
    public boolean newUser;
    public String phone;
    public String platformId;
    public String refreshToken;
    public String region;
    public String serverToken;
    public String sessionId;
    public String ssoToken;
    public long timestamp;
    public AccountType type;
    public String userId;
    public boolean verified;
    public String language = null;
    /**
     * Field initializers run before the constructor body, so type and previousType both start as
     * None in every new instance.
     */
    public AccountType previousType = this.type = AccountType.None;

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
        this.verified = false;
        this.guest = false;
        this.bound = false;
        this.frozen = false;
        this.newUser = false;
        this.timestamp = 0L;
        this.hasPassword = false;
        this.hasPhone = false;
        this.needsBind = false;
        this.loggedIn = false;
        this.newRegister = false;
        this.countryCode = null;
        this.deviceId = null;
        this.serverToken = null;
        this.ssoToken = null;
        this.extra = null;
        this.extraInfo = null;
    }

    /**
     * Resets every field, then copies from account. A null argument throws NullPointerException.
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
        this.verified = false;
        this.guest = false;
        this.bound = false;
        this.frozen = false;
        this.newUser = false;
        this.timestamp = 0L;
        this.hasPassword = false;
        this.hasPhone = false;
        this.needsBind = false;
        this.loggedIn = false;
        this.newRegister = false;
        this.countryCode = null;
        this.deviceId = null;
        this.serverToken = null;
        this.ssoToken = null;
        this.extra = null;
        this.extraInfo = null;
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
        this.hasPhone = account.hasPhone;
        this.newRegister = account.newRegister;
        this.needsBind = account.needsBind;
        this.loggedIn = account.loggedIn;
        this.serverToken = account.serverToken;
        this.extraInfo = account.extraInfo;
        this.ssoToken = account.ssoToken;
        this.extra = account.extra;
        this.deviceId = account.deviceId;
        this.language = account.language;
        this.verified = account.verified;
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
        // Any unmatched name falls back to Others rather than failing.
        Log.i("AcctInfo", "Account type is others");
        return AccountType.Others;
    }

    /**
     * Equality looks only at type, previousType, accessToken and sessionId. TextUtils.equals
     * treats two null strings as equal, so two freshly constructed accounts are equal.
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
