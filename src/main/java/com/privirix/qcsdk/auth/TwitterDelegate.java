/*
 * Drives Twitter sign-in, sign-out and tweet sharing through one lazily created shared instance.
 * login reuses an active session whose token is present and unexpired, and otherwise runs
 * TwitterAuthClient.authorize, whose activity result must reach handleActivityResult. Both paths
 * reach onSessionReady, which builds a Twitter Account and routes it by flag to social login (0),
 * account binding (1) or sharing (any other value). shareTweet without a session stores its image
 * and text in fields and logs in with flag 2, so onSessionReady later resumes the share. The
 * activity field, set by each login, is what binding and sharing use.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.util.List;

public class TwitterDelegate {

    public static TwitterDelegate instance;
    public TwitterAuthClient authClient;
    /**
     * Activity of the latest login call; onSessionReady uses it for binding and sharing.
     */
    public Activity activity;
    /**
     * Image and text of a share deferred until login completes; shareTweet stores them and
     * onSessionReady passes them back.
     */
    public Uri imageUri;
    public String text;

    public static TwitterDelegate getInstance() {
        if (instance == null) {
            synchronized (TwitterDelegate.class) {
                if (instance == null) {
                    instance = new TwitterDelegate();
                }
            }
        }
        return instance;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 140 is passed to the auth client; other results are ignored here.
        if (requestCode == 140) {
            getAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Traced through the branches, the active session is cleared whenever one exists, and
     * resetAccount(fail) runs exactly when reason is 0, with or without a session.
     */
    public void signOut(int reason, boolean fail) {
        Log.i("TwitterDelegate", "signOut");

        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session != null) {
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
            if (reason != 0) {
                return;
            }
        } else if (reason != 0) {
            return;
        }

        AccountManager.INSTANCE.resetAccount(fail);
    }

    public void login(Activity activity, final int flag, final boolean notify) {
        this.activity = activity;

        // Reuse a still valid session
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // A missing session, a null token or an expired token all fall through to authorize below.
        if (session != null) {
            TwitterAuthToken authToken = session.getAuthToken();
            if (authToken != null) {
                if (!authToken.isExpired()) {
                    onSessionReady(session, flag, notify);
                    return;
                }
            }
        }

        // Both callback branches show a toast on the UI thread after dismissing the alert of a
        // QCBaseActivity and applying the saved app language again, and both report the error.
        getAuthClient().authorize(activity, new Callback<TwitterSession>() {
           @Override
           public void failure(TwitterException e) {
               e.printStackTrace();
               Log.i("TwitterAuthClient", e.getMessage());

               // Report
               DebugLog.reportError("twitter login error: " + e.getMessage());

               // display localized fail message
               ActivityUtil.runOnUIThread(new Runnable() {
                   @Override
                   public void run() {
                       // Dismiss current dialog
                       if (activity instanceof QCBaseActivity) {
                           ((QCBaseActivity)activity).dismissAlert();
                       }

                       // Change the localized
                       if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", ""))) {
                           AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
                       }

                       String str = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
                       ActivityUtil.showToast(str);
                   }
               });

               // report login fail only for a login request that asks for it
               if (flag == 0 && notify) {
                   CallbackRegistry.getDefaultCallback().onLoginFail();
               }
           }

           @Override
           public void success(Result<TwitterSession> result) {
               // A success without a session is treated as a failure: it shows the unknown-error
               // toast, reports the error, and calls onLoginFail under the same condition as
               // above.
               if (result != null && result.data != null) {
                   Log.i("TwitterAuthClient", "getTwitterAuthClient().authorize  success");
                   onSessionReady(result.data, flag, notify);
               } else {
                   // display localized fail message
                   ActivityUtil.runOnUIThread(new Runnable() {
                       @Override
                       public void run() {
                           // Dismiss current dialog
                           if (activity instanceof QCBaseActivity) {
                               ((QCBaseActivity) activity).dismissAlert();
                           }

                           // Change the localized
                           if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", ""))) {
                               AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
                           }

                           String str = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_unknown_err_msg, "qc_sdk_msg_twitter_login_unknown_err_msg");
                           ActivityUtil.showToast(str);
                       }
                   });

                   // Report
                   DebugLog.reportError("Twitter login with null accessToken");

                   // report login fail only for a login request that asks for it
                   if (flag == 0 && notify) {
                       CallbackRegistry.getDefaultCallback().onLoginFail();
                   }
               }
           }
       });
    }

    public void shareTweet(Activity activity, Uri imageUri, String text) {

        try {
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            if (session != null) {

                if (imageUri != null) {
                    // Read access is granted to the Twitter app package before the composer intent
                    // is built.
                    activity.grantUriPermission("com.twitter.android", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                Intent intent = new ComposerActivity.Builder(activity)
                        .session(session)
                        .image(imageUri)
                        .text(text)
                        .createIntent();

                // Every activity that resolves the composer intent also gets read and write access
                // to the image, so whichever one opens can use it.
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    Log.i("TwitterDelegate", "name: " + resolveInfo.activityInfo.name);
                    if (imageUri != null) {
                        activity.grantUriPermission(resolveInfo.activityInfo.packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }

                activity.startActivity(intent);
            } else {
                // With no session the share is deferred. The fields keep the arguments, and a
                // successful login with flag 2 and notify false ends in onSessionReady, which
                // calls shareTweet again. A failed login here never calls onLoginFail, since that
                // needs flag 0.
                Log.e("TwitterDelegate", "TwitterSession must not be null");
                this.imageUri = imageUri;
                this.text = text;
                login(activity, 2, false);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e("TwitterDelegate", "showShareLaunchComposer method: error creating tweet intent", e);
        }
    }

    /**
     * Session values go into Account fields as the code maps them. sessionId takes the user name,
     * accessToken takes the user id as text (id 42 becomes "42"), email takes the token secret and
     * avatarUrl takes the token.
     */
    public final void onSessionReady(TwitterSession session, int flag, boolean notify) {
        TwitterAuthToken authToken = session.getAuthToken();

        String userName = session.getUserName();
        String userId = session.getUserId() + "";
        String token = null;
        String tokenSecret = null;

        if (authToken != null) {
            token = authToken.token;
            tokenSecret = authToken.secret;
        }
        
        Account account = new Account();
        account.type = Account.AccountType.Twitter;
        account.previousType = Account.AccountType.Twitter;
        account.sessionId = userName;
        account.accessToken = userId;
        account.email = tokenSecret;
        account.avatarUrl = token;

        Log.i("TwitterDelegate", " isExpired: " + authToken.isExpired() + ", userName: " + userName + ", userId: " + userId);

        // Flag 0 logs in with notify passed on, flag 1 binds using the activity from the latest
        // login, and any other flag shares with the stored image and text.
        if (flag == 0) {
            AccountManager.INSTANCE.socialLogin(account, notify);
        } else if (flag == 1) {
            AccountManager.INSTANCE.bindSocial(activity, account);
        } else {
            shareTweet(activity, imageUri, text);  
        }
    }

    /**
     * Created once on first use under the class lock and kept for every later authorize and
     * activity result.
     */
    public TwitterAuthClient getAuthClient() {
        if (authClient == null) {
            synchronized (TwitterDelegate.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }
}
