// Stand-in for Login with Amazon's User: the signed-in user's profile (see AuthorizationManager).
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public final class User {
    private final String userId;

    User(String userId) {
        this.userId = userId;
    }

    /** The signed-in user's profile, or an error when nobody is signed in. */
    public static void fetch(Context context, final Listener<User, AuthError> listener) {
        final User user = AuthorizationManager.user;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onError(new AuthError("not signed in"));
                }
            }
        });
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return "Test " + userId;
    }

    public String getUserEmail() {
        return userId + "@example.com";
    }

    public String getUserPostalCode() {
        return "00000";
    }
}
