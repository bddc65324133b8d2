// Stand-in for a minified Facebook SDK class: the login manager. A login signs in one local test user,
// whose id is made from the provider and the device ("facebook-" and the ANDROID_ID or device name):
// it becomes the current AccessToken, and the callback registered with registerCallback hears the
// result (on the main looper). Log-out clears the current token.
package u1;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public final class p_2 {
    private static final p_2 INSTANCE = new p_2();

    private FacebookCallback<r_2> callback;

    /** The login manager. */
    public static p_2 e() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<r_2> callback) {
        this.callback = callback;
    }

    /** Logs in with read permissions. */
    public void i(Activity activity, Collection<String> permissions) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String userId = "facebook-" + (device != null ? device : Build.DEVICE);
        final AccessToken token = new AccessToken("fbtoken-" + userId, userId);
        AccessToken.setCurrentAccessToken(token);
        final FacebookCallback<r_2> listener = callback;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onSuccess(new r_2(token));
                }
            });
        }
    }

    /** Logs out. */
    public void k() {
        AccessToken.setCurrentAccessToken(null);
    }
}
