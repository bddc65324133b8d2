/*
 * Drives Google sign-in for both login and account binding as a process-wide singleton. signIn
 * records the activity and flags and checks Play services. It then tries the cached account, then
 * a silent sign-in, and finally the interactive sign-in intent under request code 9001, whose
 * result reaches handleSignInResult through onActivityResult. Any account obtained ends in
 * onAccountReceived, which treats it as a login or a bind depending on bindMode. signIn relies on
 * signInClient having been set beforehand.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.auth.Account.AccountType;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

public final class GoogleLoginManager {
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    public static volatile GoogleLoginManager instance = null;
    public Activity activity;
    public boolean bindMode = false;
    /**
     * While this is false, the sign-in entry points return early and isSignedIn reports false.
     */
    public boolean enabled = false;
    /**
     * Set to 1 by signIn and cleared to 0 once handleSignInResult sees a failure. A positive value
     * grants a single automatic retry.
     */
    public int loginState = 0;
    /**
     * Copied from signIn's openAlert. It gates onLoginFail on the default callback and is passed
     * on to socialLogin.
     */
    public boolean notifyOnFail = false;
    public GoogleSignInClient signInClient;

    public static GoogleLoginManager getInstance() {
        if (instance == null) {
            synchronized (GoogleLoginManager.class) {
                if (instance == null) {
                    instance = new GoogleLoginManager();
                }
            }
        }
        return instance;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!this.enabled) {
            return;
        }
        // Only request code 9001 is handled. It is the code used for every sign-in intent,
        // resolution and Play services dialog that this class starts.
        if (9001 == requestCode) {
            handleSignInResult(activity, GoogleSignIn.getSignedInAccountFromIntent(data), resultCode);
        }
    }

    public final void handleSignInResult(Activity activity, Task<GoogleSignInAccount> completedTask, int resultCode) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                onAccountReceived(account);
            }
        } catch (ApiException e) {
            if (GoogleSignInStatusCodes.SIGN_IN_CANCELLED != e.getStatusCode()) {
                e.printStackTrace();
            }
            if (resultCode == Activity.RESULT_CANCELED && e.getStatusCode() == 16) {
                Log.e("ToDev", "Have you registered your app to Google for OAuth?");
            }
            // The host hears of a failure once no retry follows (retry chance spent, or not status
            // 4), outside bind mode, and only when notifyOnFail was requested.
            if ((this.loginState <= 0 || e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_REQUIRED) && !this.bindMode && this.notifyOnFail) {
                CallbackRegistry.getDefaultCallback().onLoginFail();
            }
            // Example: a first failure with loginState 1 and status SIGN_IN_REQUIRED sends no
            // onLoginFail, clears loginState and relaunches sign-in. If that attempt also fails,
            // loginState is 0, so onLoginFail fires when notifyOnFail is set and bindMode is not.
            // A first failure with any other status reports at once and clears loginState without
            // a retry.
            if (this.loginState > 0) {
                this.loginState = 0;
                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_REQUIRED) {
                    boolean resolutionStarted = false;
                    // A resolvable exception starts its own resolution. If the exception is not
                    // resolvable, or sending its intent fails, the plain sign-in intent is
                    // launched instead; both use code 9001.
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity, 9001);
                            resolutionStarted = true;
                        } catch (IntentSender.SendIntentException e2) {
                        }
                    }
                    if (!resolutionStarted) {
                        activity.startActivityForResult(this.signInClient.getSignInIntent(), 9001);
                    }
                }
            }
            // Every failure is reported and shown as a toast, including a cancel and the failure
            // being retried.
            DebugLog.reportError("handleGoogleSignInResult: " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
            ActivityUtil.runOnUIThread(new Runnable() {
                public void run() {
                    // When qc_language_change is set, the stored language is reapplied first, so
                    // the toast text is looked up after that change.
                    if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", ""))) {
                        AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
                    }
                    ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google"), true);
                }
            });
        }
    }

    /**
     * openAlert becomes notifyOnFail and bindAccount becomes bindMode. While disabled, the method
     * only dismisses the activity's alert.
     */
    public void signIn(final Activity activity, boolean bindAccount, boolean openAlert) {
        if (!this.enabled) {
            ActivityUtil.runOnUIThread(new Runnable() {
                public void run() {
                    if (activity instanceof QCBaseActivity) {
                        ((QCBaseActivity) activity).dismissAlert();
                    }
                }
            });
            return;
        }
        // handleSignInResult and onAccountReceived read these fields, and those methods may run
        // after this call returns. Setting loginState to 1 arms the single retry.
        this.activity = activity;
        this.bindMode = bindAccount;
        this.notifyOnFail = openAlert;
        this.loginState = 1;
        boolean servicesUnavailable = false;
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api.isGooglePlayServicesAvailable(ActivityUtil.getAppContext());
        // Any availability result other than 0 (success) counts as unavailable. Google's error
        // dialog is shown only when there is an activity to host it.
        if (code != 0) {
            servicesUnavailable = true;
            if (activity != null) {
                Dialog dialog = api.getErrorDialog(activity, code, 9001, null);
                if (dialog != null) {
                    dialog.show();
                }
            }
        }
        if (servicesUnavailable) {
            ActivityUtil.runOnUIThread(new Runnable() {
                public void run() {
                    if (activity instanceof QCBaseActivity) {
                        ((QCBaseActivity) activity).dismissAlert();
                    }
                }
            });
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google"), true);
            if (!this.bindMode && this.notifyOnFail) {
                CallbackRegistry.getDefaultCallback().onLoginFail();
            }
            return;
        }
        // A cached signed-in account is used at once, with no silent or interactive sign-in.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            onAccountReceived(account);
            return;
        }
        Task<GoogleSignInAccount> task = this.signInClient.silentSignIn();
        // silentSignIn may return a task that has already completed. A successful one is handled
        // synchronously; otherwise the listener below handles completion.
        if (task.isSuccessful()) {
            GoogleSignInAccount account2 = task.getResult();
            if (account2 != null) {
                onAccountReceived(account2);
            }
            return;
        }
        task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            public void onComplete(Task<GoogleSignInAccount> task) {
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (account != null) {
                        GoogleLoginManager.this.onAccountReceived(account);
                    }
                } catch (ApiException e) {
                    if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_REQUIRED) {
                        e.printStackTrace();
                    }
                    // Any silent failure falls through to the interactive intent. loginState is
                    // still 1, so handleSignInResult keeps its single retry.
                    activity.startActivityForResult(GoogleLoginManager.this.signInClient.getSignInIntent(), 9001);
                }
            }
        });
    }

    /**
     * Builds an Account whose type and previousType are both Google. It then calls socialLogin
     * with notifyOnFail or, in bind mode, bindSocial with the stored activity.
     */
    public final void onAccountReceived(GoogleSignInAccount account) {
        Account googleAccount = new Account();
        googleAccount.avatarUrl = account.getIdToken();
        googleAccount.accessToken = account.getId();
        googleAccount.sessionId = account.getDisplayName();
        googleAccount.region = account.getEmail();
        googleAccount.type = AccountType.Google;
        googleAccount.previousType = AccountType.Google;
        if (!this.bindMode) {
            AccountManager.INSTANCE.socialLogin(googleAccount, this.notifyOnFail);
        } else {
            AccountManager.INSTANCE.bindSocial(this.activity, googleAccount);
        }
    }

    /**
     * This method also overwrites bindMode. The local account is reset only outside bind mode,
     * either after Google's sign-out completes or at once when there is no client.
     */
    public void signOut(final boolean bindMode, final boolean logoutMode) {
        if (!this.enabled) {
            return;
        }
        this.bindMode = bindMode;
        if (this.signInClient != null) {
            this.signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                public void onComplete(Task<Void> task) {
                    if (!bindMode) {
                        AccountManager.INSTANCE.resetAccount(logoutMode);
                    }
                }
            });
        } else if (!bindMode) {
            AccountManager.INSTANCE.resetAccount(logoutMode);
        }
    }

    public boolean isSignedIn() {
        if (!this.enabled) {
            return false;
        }
        // Checks only the locally cached account and its expiry; no request is made.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ActivityUtil.getAppContext());
        if (account == null || account.isExpired()) {
            return false;
        }
        return true;
    }
}
