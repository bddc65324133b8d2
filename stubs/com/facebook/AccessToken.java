// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token. The current token is set
// by the login stand-in (LoginManager) and cleared by its log-out; every AccessTokenTracker hears
// each change.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** The current token, or null when nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(final AccessToken token) {
        final AccessToken old = current;
        current = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AccessTokenTracker.notifyAll(old, token);
            }
        });
    }

    public boolean isExpired() {
        return false;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
