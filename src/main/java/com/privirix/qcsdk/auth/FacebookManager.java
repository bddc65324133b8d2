/*
 * Drives Facebook login and sharing through one lazily created instance. A login goes from login
 * to loginInternal, which records the mode and then either reuses a live access token or starts
 * the Facebook login flow. The outcome of that flow comes back through loginCallback, and any
 * usable token ends in handleAccessToken, which hands an account to AccountManager for a social
 * login or a bind. Each share method builds content, registers a callback under a fixed request
 * code and shows a ShareDialog. The host must pass its activity results to onActivityResult so
 * those codes reach callbackManager. Nothing runs until initialized is true.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebViewClient;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialogException;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.ShareDialog;
import com.facebook.internal.FacebookDialogBase;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide holder of the Facebook login and share state. Only one login is tracked at a time:
 * loginInternal overwrites activity, bindMode and notifyOnFail on every call, and the async
 * callbacks read these fields.
 */
public final class FacebookManager {
    /**
     * Checked twice in getInstance; volatile so that a thread seeing a non-null reference also
     * sees a fully constructed object.
     */
    public static volatile FacebookManager instance;
    /**
     * Receives the activity results that onActivityResult forwards and passes them on to the share
     * callbacks registered under codes 33 to 36; forwarding is skipped while it is null.
     */
    public CallbackManager callbackManager = null;
    public com.facebook.f_2 loginManager = null;

    public w0.g_2 pendingCallback = null;
    /**
     * Activity of the latest loginInternal call; onError retries with it and handleAccessToken
     * passes it to bindSocial.
     */
    public Activity activity = null;
    /**
     * True when the current flow binds the Facebook account instead of logging in with it; it
     * selects bindSocial over socialLogin and suppresses the default callback's fail and cancel
     * notices.
     */
    public boolean bindMode = false;
    /**
     * Gate for the login, share, status and activity-result methods, each of which returns early
     * while it is false.
     */
    public boolean initialized = false;
    /**
     * Passed to socialLogin, and required for the default callback's onLoginFail and onLoginCancel
     * on plain logins.
     */
    public boolean notifyOnFail = false;
    /**
     * Retries left for the current login: login sets it to 1, every loginCallback outcome sets it
     * back to 0, and onError retries only when it was at least 1.
     */
    public int retryCount = 0;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static FacebookManager getInstance() {
        if (instance == null) {
            synchronized (FacebookManager.class) {
                if (instance == null) {
                    instance = new FacebookManager();
                }
            }
        }
        return instance;
    }

    /**
     * Type of the login callback, which ErrorToastTask is handed.
     */
    public abstract class Listener implements FacebookCallback {
    }

    /**
     * Turns the outcome of the Facebook login flow into UI feedback, a retry or an account
     * hand-off, reading bindMode, notifyOnFail and activity as the last loginInternal call left
     * them.
     */
    public FacebookCallback loginCallback = new Listener() {
        @Override
        public void onSuccess(Object o) {
            // Clearing the allowance means a later onError without a new login call is not
            // retried.
            retryCount = 0;
            com.facebook.AccessToken accessToken = ((LoginResult) o).getAccessToken();
            if (accessToken != null)
                FacebookManager.this.handleAccessToken(accessToken);
            else {
                // A success without a token is handled as a failure: an error toast is posted
                // through ErrorToastTask, which receives this listener, and the error is reported.
                ActivityUtil.runOnUIThread(new ErrorToastTask(this));
                DebugLog.reportError("Facebook login with null accessToken");
                // The default callback hears of the failure only for a plain login (not a
                // binding) that was started with notifyOnFail set.
                if (!FacebookManager.this.bindMode && FacebookManager.this.notifyOnFail) {
                    CallbackRegistry.getDefaultCallback().onLoginFail();
                }
            }
        }

        @Override
        public void onCancel() {
            // A cancel ends the attempt, so no retry is left for it.
            FacebookManager.this.retryCount = 0;
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The alert is dismissed on whichever activity is current when the runnable
                    // runs, which need not be the saved login activity.
                    Activity activity = ActivityUtil.getCurrentActivity();
                    if (activity instanceof QCBaseActivity) {
                        ((QCBaseActivity) activity).dismissAlert();
                    }
                    // When the qc_language_change preference is non-empty, the app language is
                    // re-applied before the toast text is looked up.
                    if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", ""))) {
                        AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
                    }
                    ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_login_facebook_cancel,
                            "qc_sdk_login_facebook_cancel"));
                }
            });
            if (!FacebookManager.this.bindMode && FacebookManager.this.notifyOnFail) {
                CallbackRegistry.getDefaultCallback().onLoginCancel();
            }

        }

        @Override
        public void onError(FacebookException facebookException) {
            DebugLog.reportError("facebook login error: " +  facebookException.toString());
            // The allowance is read before it is cleared, so the retry below runs with retryCount
            // 0. With login setting it to 1, the first error retries, and a second error finds 0
            // and falls to the last branch with its message box.
            int oldRetry = FacebookManager.this.retryCount;
            FacebookManager.this.retryCount = 0;
            // A login started with a retry allowance is attempted once more
            if (oldRetry >= 1 && FacebookManager.this.activity != null) {
                // loginInternal is called directly because login would set the allowance back to 1
                // and let every later error retry again.
                FacebookManager.this.loginInternal(FacebookManager.this.activity, FacebookManager.this.bindMode, FacebookManager.this.notifyOnFail);
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = ActivityUtil.getCurrentActivity();
                        if (activity instanceof QCBaseActivity) {
                            ((QCBaseActivity) activity).dismissAlert();
                        }
                        if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", ""))) {
                            AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
                        }
                        ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry,
                                "qc_sdk_msg_fb_login_retry"));
                    }
                });

            } else if (oldRetry >= 1) {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = ActivityUtil.getCurrentActivity();
                        if (activity instanceof QCBaseActivity) {
                            ((QCBaseActivity) activity).dismissAlert();
                        }
                        if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", ""))) {
                            AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
                        }
                        ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry,
                                "qc_sdk_msg_fb_login_retry"));
                    }
                });
                if (!FacebookManager.this.bindMode && FacebookManager.this.notifyOnFail) {
                    CallbackRegistry.getDefaultCallback().onLoginFail();
                }
            } else {
                // With no allowance left, the alert is dismissed and an unknown-error message box
                // is shown instead of a toast.
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = ActivityUtil.getCurrentActivity();
                        if (activity instanceof QCBaseActivity) {
                            ((QCBaseActivity) activity).dismissAlert();
                        }
                    }
                });
                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_unknown_err_msg,
                        "qc_sdk_msg_fb_login_unknown_err_msg"));
                if (!FacebookManager.this.bindMode && FacebookManager.this.notifyOnFail) {
                    CallbackRegistry.getDefaultCallback().onLoginFail();
                }
            }
        }
    };

    public FacebookManager() {
    }

    /**
     * Maps the WebViewClient error code carried by a share-dialog exception to a localized
     * message. ERROR_IO reuses the general HTTP error string, and any unlisted code gives "Unknown
     * error: " followed by the exception's localized message.
     */
    public final String getErrorMessage(FacebookDialogException facebookException) {
        String errorMessage;
        switch(facebookException.getErrorCode()) {
            case WebViewClient.ERROR_UNSAFE_RESOURCE:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_unsafe_res,
                        "qc_sdk_android_share_unsafe_res");
                break;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_too_many_req,
                        "qc_sdk_android_share_too_many_req");
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_file_not_found,
                        "qc_sdk_android_share_file_not_found");
                break;
            case WebViewClient.ERROR_FILE:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_file_err,
                        "qc_sdk_android_share_file_err");
                break;
            case WebViewClient.ERROR_BAD_URL:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_bad_url,
                        "qc_sdk_android_share_bad_url");
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail,
                        "qc_sdk_android_share_ssl_fail");
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_unsupport_url_scheme,
                        "qc_sdk_android_share_unsupport_url_scheme");
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_redirect_loop,
                        "qc_sdk_android_share_redirect_loop");
                break;
            case WebViewClient.ERROR_TIMEOUT:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out,
                        "qc_sdk_android_share_time_out");
                break;
            case WebViewClient.ERROR_IO:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_http_err,
                        "qc_sdk_http_err");
                break;
            case WebViewClient.ERROR_CONNECT:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_conn_to_server_fail,
                        "qc_sdk_android_share_conn_to_server_fail");
                break;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_proxy_auth_fail,
                        "qc_sdk_android_proxy_auth_fail");
                break;
            case WebViewClient.ERROR_AUTHENTICATION:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_auth_fail,
                        "qc_sdk_android_share_auth_fail");
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_unsupport_auth_scheme,
                        "qc_sdk_android_share_unsupport_auth_scheme");
                break;
            case WebViewClient.ERROR_HOST_LOOKUP:
                errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup,
                        "qc_sdk_android_share_host_lookup");
                break;
            default:
                errorMessage = "Unknown error: " + facebookException.getLocalizedMessage();
        }
        return errorMessage;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before initialization, results are dropped and only the current activity's alert is
        // dismissed.
        if (!this.initialized) {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = ActivityUtil.getCurrentActivity();
                    if (activity instanceof QCBaseActivity) {
                        ((QCBaseActivity) activity).dismissAlert();
                    }
                }
            });
            return;
        }
        // Forward Facebook results and the share dialog request codes to the callback manager
        if (FacebookSdk.isFacebookRequestCode(requestCode) || requestCode == 33 || requestCode == 34 ||
        requestCode == 35 || requestCode == 36) {
            if (this.callbackManager != null) {
                this.callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Opens the link-share dialog. It returns without feedback when not initialized or when
     * ShareDialog.canShow rejects ShareLinkContent. Success reports the link and post id through fbShareLinkCallback,
     * cancel is silent, and errors only show a toast.
     */
    public void shareLink(Activity context, String link, String inviteCode) {
        if (!initialized) {
            return;
        }
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareContent.Builder linkBuilder = new ShareLinkContent.Builder();
            // The invite code is used unchanged as the hashtag text, and a null or empty code adds
            // no hashtag.
            if (!TextUtils.isEmpty(inviteCode)) {
                linkBuilder.setShareHashtag(new ShareHashtag.Builder().setHashtag(inviteCode).build());
            }
            // The builder is typed as ShareContent.Builder, so it is cast back to reach
            // setContentUrl.
            ShareLinkContent linkCnt = ((ShareLinkContent.Builder) linkBuilder.setContentUrl(Uri.parse(link))).build();
            FacebookDialogBase shareDialog = new ShareDialog(context);
            FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException err) {
                    if (err instanceof FacebookDialogException) {
                        FacebookDialogException fe = (FacebookDialogException) err;
                        ActivityUtil.showToast("Share err(" + fe.getErrorCode() + ") " + getErrorMessage(fe));
                    } else {
                        ActivityUtil.showToast("Share err " + err.getLocalizedMessage(), true);
                    }
                }

                @Override
                public void onSuccess(Sharer.Result shareResult) {
                    // The JSON always starts with the shared url, and post_id is added only for a
                    // non-null result. A failed put is printed, and the callback still fires with
                    // whatever was set.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("url", link);
                        if (shareResult != null) {
                            json.put("post_id", shareResult.getPostId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CallbackRegistry.getDefaultCallback().fbShareLinkCallback(json);
                }
            };
            // Registering under 33 ties this callback to a code that onActivityResult forwards.
            shareDialog.registerCallback(this.callbackManager, shareCallback, 33);
            shareDialog.show(linkCnt);
        }
    }

    /**
     * Shares any mix of bitmaps and local video URIs as one media post and reports it through
     * fbShareMediaCallback. It returns silently when not initialized or when ShareMediaContent
     * cannot be shown.
     */
    public void sharePhotos(Activity context, List<Bitmap> photos, List<Uri> videos) {
        if (!initialized) {
            return;
        }
        if (!ShareDialog.canShow(ShareMediaContent.class)) {
            return;
        }
        // Null lists count as empty: 2 photos with null videos gives a count of 2, and only a
        // total of 0 shows the prompt toast.
        int count = 0;
        if (photos != null) {
            count += photos.size();
        }
        if (videos != null) {
            count += videos.size();
        }

        if (count == 0) {
            ActivityUtil.showToast("Please add your photo and video.");
            return;
        }

        ShareMediaContent.Builder mediaBuilder = new ShareMediaContent.Builder();
        if (photos != null) {
            // All photos go in before any video, so the post lists them in that order.
            for (Bitmap photo : photos) {
                mediaBuilder.addMedium(new SharePhoto.Builder().setBitmap(photo).build());
            }
        }
        if (videos != null) {
            for (Uri video : videos) {
                mediaBuilder.addMedium(new ShareVideo.Builder().setLocalUrl(video).build());
            }
        }
        FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException err) {
                if (err instanceof FacebookDialogException) {
                    FacebookDialogException fe = (FacebookDialogException) err;
                    ActivityUtil.showToast("Share err(" + fe.getErrorCode() + ") " + getErrorMessage(fe));
                } else {
                    ActivityUtil.showToast("Share err " + err.getLocalizedMessage(), true);
                }
            }

            @Override
            public void onSuccess(Sharer.Result shareResult) {
                // Only post_id is put here, so a failed put leaves the reported JSON empty.
                JSONObject json = new JSONObject();
                if (shareResult != null) {
                    try {
                        json.put("post_id", shareResult.getPostId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                CallbackRegistry.getDefaultCallback().fbShareMediaCallback(json);
            }
        };
        final ShareMediaContent mediaCnt = mediaBuilder.build();
        ShareDialog shareDialog = new ShareDialog(context);
        // Code 36 is one of the codes onActivityResult forwards.
        shareDialog.registerCallback(this.callbackManager, shareCallback, 36);
        // AUTOMATIC lets the dialog choose how to present the share.
        shareDialog.show(mediaCnt, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Shares one photo as a media post; FacebookShareCallback reports it (request code 34).
     */
    public void sharePhoto(Activity context, Bitmap photo) {
        if (!initialized) {
            return;
        }
        if (!ShareDialog.canShow(ShareMediaContent.class)) {
            return;
        }
        final ShareMediaContent mediaCnt = new ShareMediaContent.Builder().addMedium(new SharePhoto.Builder().setBitmap(photo).build()).build();
        ShareDialog shareDialog = new ShareDialog(context);
        shareDialog.registerCallback(this.callbackManager, new FacebookShareCallback(this), 34);
        shareDialog.show(mediaCnt, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Shares one video as a media post; FacebookVideoShareCallback reports it (request code 35).
     */
    public void shareVideo(Activity context, Uri video) {
        if (!initialized) {
            return;
        }
        if (!ShareDialog.canShow(ShareMediaContent.class)) {
            return;
        }
        final ShareMediaContent mediaCnt = new ShareMediaContent.Builder().addMedium(new ShareVideo.Builder().setLocalUrl(video).build()).build();
        ShareDialog shareDialog = new ShareDialog(context);
        shareDialog.registerCallback(this.callbackManager, new FacebookVideoShareCallback(this), 35);
        shareDialog.show(mediaCnt, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Entry point for a plain login. It grants one retry and never binds.
     */
    public void login(final Activity targetActivity, boolean notifyOnFail) {
        login(targetActivity, false, notifyOnFail);
    }

    /**
     * Same as login(Activity, boolean), but bindMode true binds the account to the current session
     * (the bind screen) instead of logging in with it.
     */
    public void login(final Activity targetActivity, boolean bindMode, boolean notifyOnFail) {
        if (!initialized) {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (targetActivity instanceof QCBaseActivity) {
                        ((QCBaseActivity) targetActivity).dismissAlert();
                    }
                }
            });
            return;
        }
        // Only login grants the retry; loginInternal leaves retryCount as it is, so a retry
        // started from onError gets none.
        this.retryCount = 1;
        this.loginInternal(targetActivity, bindMode, notifyOnFail);
    }

    /**
     * Stores the mode for the callbacks and handleAccessToken. It then reuses the current token
     * unless that token is null or expired, in which case it starts the login flow.
     */
    public void loginInternal(final Activity targetActivity, boolean bindMode, boolean notifyOnFail) {
        if (!initialized) {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (targetActivity instanceof QCBaseActivity) {
                        ((QCBaseActivity) targetActivity).dismissAlert();
                    }
                }
            });
            return;
        }
        this.activity = targetActivity;
        this.bindMode = bindMode;
        this.notifyOnFail = notifyOnFail;
        // A live token skips the Facebook UI, so loginCallback is not involved and retryCount
        // keeps the value login set.
        com.facebook.AccessToken currentAccessToken = com.facebook.AccessToken.getCurrentAccessToken();
        if (currentAccessToken == null || currentAccessToken.isExpired()) {
            // The outcome arrives later through the Facebook SDK; this call only starts the flow.
            LoginManager.getInstance().logInWithReadPermissions(targetActivity, null);
        } else {
            this.handleAccessToken(currentAccessToken);
        }
    }

    /**
     * Builds a Facebook account from the token. The session id is the user id prefixed with "fb",
     * so user id "abc" gives "fbabc". A plain login uploads the account; bind mode binds it using
     * the saved activity.
     */
    public final void handleAccessToken(com.facebook.AccessToken token) {
        Account account = new Account();
        account.previousType = account.type = Account.AccountType.Facebook;

        account.sessionId = "fb" + token.getUserId();
        account.accessToken = token.getUserId();
        account.avatarUrl = token.getToken();
        // bindSocial receives the activity saved by loginInternal, because none is passed to this
        // method.
        if (!this.bindMode) {
            AccountManager.INSTANCE.socialLogin(account, this.notifyOnFail);
        } else {
            AccountManager.INSTANCE.bindSocial(activity, account);
        }
    }

    /**
     * Records the bind mode. When the token is missing or expired, only a plain session is
     * reset, using forceRefresh. With a usable token, logOut is called instead.
     */
    public void checkLoginStatus(boolean bindMode, boolean forceRefresh) {
        if (!initialized) {
            return;
        }
        this.bindMode = bindMode;
        // TokenChangeListener resets the account with this flag once logOut clears the token.
        this.notifyOnFail = forceRefresh;
        com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            // In bind mode, a missing token changes nothing and the current account stays in
            // place.
            if (!bindMode) {
                AccountManager.INSTANCE.resetAccount(forceRefresh);
            }
        } else {
            LoginManager.getInstance().logOut();
        }
    }
}
