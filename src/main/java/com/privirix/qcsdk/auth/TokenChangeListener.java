package com.privirix.qcsdk.auth;

import android.text.TextUtils;

/**
 * Resets the account when the Facebook token is cleared or empty, but only outside bind mode.
 */
public class TokenChangeListener extends com.facebook.AccessTokenTracker {
    public final FacebookManager host;

    public TokenChangeListener(FacebookManager host) {
        this.host = host;
    }

    @Override
    public void onCurrentAccessTokenChanged(com.facebook.AccessToken oldAccessToken, com.facebook.AccessToken newAccessToken) {
        if ((newAccessToken == null || TextUtils.isEmpty(newAccessToken.getToken())) && !host.bindMode) {
            AccountManager.INSTANCE.resetAccount(host.notifyOnFail);
        }
    }
}
