// Stand-in for the Facebook SDK's LoginManager. A login signs in one local test user,
// whose id is made from the provider and the device ("facebook-" and the ANDROID_ID or device name):
// it becomes the current AccessToken, and the callback registered with registerCallback hears the
// result (on the main looper). Log-out clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String userId = "facebook-" + (device != null ? device : Build.DEVICE);
        final AccessToken token = new AccessToken("fbtoken-" + userId, userId);
        AccessToken.setCurrentAccessToken(token);
        final FacebookCallback<LoginResult> listener = callback;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onSuccess(new LoginResult(token));
                }
            });
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
