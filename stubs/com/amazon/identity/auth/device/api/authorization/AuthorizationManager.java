// Stand-in for Login with Amazon's AuthorizationManager. It signs in one local test user, whose id is
// made from the provider and the device ("amazon-" and the ANDROID_ID or device name). getToken
// answers the signed-in user's token, or no token when nobody is signed in; authorize signs the user
// in and hands the result to the RequestContext's listener, as when the user comes back from the
// sign-in page; sign-out clears the user. Answers are posted to the main looper.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public final class AuthorizationManager {
    static User user;

    private AuthorizationManager() {
    }

    public static void getToken(Context context, Scope[] scopes, final Listener<AuthorizeResult, AuthError> listener) {
        final AuthorizeResult result = user != null ? new AuthorizeResult("amzntoken-" + user.getUserId(), user)
                : new AuthorizeResult(null, null);
        post(new Runnable() {
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    public static void authorize(AuthorizeRequest request) {
        Context context = request.requestContext.getContext();
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        user = new User("amazon-" + (device != null ? device : Build.DEVICE));
        request.requestContext.setPending(new AuthorizeResult("amzntoken-" + user.getUserId(), user));
        final AuthorizeRequest done = request;
        post(new Runnable() {
            public void run() {
                done.requestContext.onResume();
            }
        });
    }

    public static void signOut(Context context, final Listener<Void, AuthError> listener) {
        user = null;
        post(new Runnable() {
            public void run() {
                listener.onSuccess(null);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
