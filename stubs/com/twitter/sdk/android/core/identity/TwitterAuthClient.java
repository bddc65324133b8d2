// Stand-in for Twitter Kit's TwitterAuthClient. authorize signs in one local test user, whose name is
// made from the provider and the device ("twitter-" and the ANDROID_ID or device name) and whose id
// and token are made from that name; the session becomes the active one and the callback hears it (on
// the main looper).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public TwitterAuthClient() {
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String userName = "twitter-" + (device != null ? device : Build.DEVICE);
        final TwitterSession session = new TwitterSession(
                new TwitterAuthToken("twtoken-" + userName, "twsecret-" + userName),
                userName.hashCode() & 0x7fffffffL, userName);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.success(new Result<TwitterSession>(session));
            }
        });
    }

    /** The stand-in starts no Activity, so no result is its own: nothing to do. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
