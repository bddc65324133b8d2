package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGames;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.abroad.delegate.ServiceChatDelegate;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes a login on the UI thread. It remembers the account, caches the last login type, closes
 * activities, passes the user to chat, sets up Play Games clients, and only then reports success.
 */
public class LoginCompleteTask implements Runnable {
    public final AccountManager loginManager;
    public final AccountInfo userInfo;
    public final Activity activity;

    public LoginCompleteTask(
            AccountManager loginManager,
            AccountInfo userInfo,
            Activity activity
    ) {
        this.loginManager = loginManager;
        this.userInfo = userInfo;
        this.activity = activity;
    }

    @Override
    public void run() {
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Reset at the start of every login completion.
                SdkConfig.initDone = false;
                if (userInfo.previousType == AccountInfo.AccountType.PhoneSMS) {
                    // remember the phone account locally
                    if (userInfo.previousType == AccountInfo.AccountType.PhoneSMS && userInfo.rememberAccount) {
                        AccountManager.PhoneAccount phoneAccount = loginManager.new PhoneAccount(userInfo.phoneNumber);
                        // Removing an equal entry first lets a repeat login move it to the end
                        // instead of adding a second copy.
                        loginManager.phoneAccounts.remove(phoneAccount);
                        loginManager.phoneAccounts.add(phoneAccount);
                    }
                } else {
                    // remember the normal account locally, with its password only if it is to be saved
                    if (userInfo.previousType == AccountInfo.AccountType.Normal && userInfo.rememberAccount) {
                        // For Normal accounts, avatarUrl holds the password. An empty string is
                        // stored when the password is not to be saved.
                        String password = userInfo.savePassword ? userInfo.avatarUrl : "";
                        AccountManager.SavedAccount savedAccount = loginManager.new SavedAccount(userInfo.sessionId, password);
                        loginManager.savedAccounts.remove(savedAccount);
                        loginManager.savedAccounts.add(savedAccount);
                    }
                }

                // cases follow the declaration order of the login types
                switch (loginManager.getLoginType().ordinal()) {
                    // Inserting or reordering login types shifts every case below it.
                    case 0:
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "none");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "none");
                        // Only case 1 stores the real account and password. Every other type
                        // stores random 8- and 16-character strings, so no real credentials are
                        // cached for it.
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    case 1:
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "account");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "account");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", loginManager.loginInfo.sessionId);
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", loginManager.loginInfo.avatarUrl);
                        break;
                    case 2:
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "guest");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "guest");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    case 3:
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "google");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "google");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    case 4:
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "google_game");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "google_game");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    case 5:
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "amazon");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "amazon");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    case 6:
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "facebook");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "facebook");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    case 7:
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "twitter");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "twitter");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    case 8:
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "sms");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "sms");
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    // This type stores the value from loginInfo.nickname as its type name, read
                    // under the manager's lock.
                    case 9: {
                        String acctType;
                        synchronized (loginManager) {
                            acctType = loginManager.loginInfo.nickname;
                        }

                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", acctType);

                        synchronized (loginManager) {
                            acctType = loginManager.loginInfo.nickname;
                        }
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", acctType);
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        SdkPaymentShareUtil.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    }
                    default:
                        break;
                }

                // This is already on the UI thread, so the dismiss is queued and runs after this
                // block, following finishAll.
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof QCBaseActivity) {
                            ((QCBaseActivity) activity).dismissAlert();
                        }
                    }
                });
                ActivityUtil.finishAll();
                // Chat user info is set only when a primary account exists. JSON errors are logged
                // and do not stop the login.
                if (AccountManager.INSTANCE.getPrimaryType() != AccountInfo.AccountType.None) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // isGuest is the string "YES" or "NO", not a boolean.
                        jsonObject.put("isGuest", AccountManager.INSTANCE.getPrimaryType() == AccountInfo.AccountType.Guest ? "YES" : "NO");
                        jsonObject.put("SDKVer", "3.8.4");
                        jsonObject.put("AppVer", ActivityUtil.getVersionCode(ActivityUtil.getAppContext()) + "");

                        jsonObject.put("userId", loginManager.loginInfo.platformId);
                        jsonObject.put("token", loginManager.loginInfo.accessToken);
                        // created_at carries loginInfo.language, and is_new carries
                        // loginInfo.verified.
                        jsonObject.put("created_at", loginManager.loginInfo.language);
                        jsonObject.put("is_new", loginManager.loginInfo.verified);

                        jsonObject.put("gemeId", ActivityUtil.getQcGameID());
                        ServiceChatDelegate.getInstance().setUserInfo(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                GoogleGamesManager ggm = GoogleGamesManager.instance;
                if (GoogleLoginManager.getInstance().isSignedIn()) {
                    Log.d("GGame", "init achievement client");
                    // Without the games permission, the clients stay as they were and only a
                    // warning is logged.
                    if (!GoogleSignIn.hasPermissions(
                            GoogleSignIn.getLastSignedInAccount(ActivityUtil.getAppContext()),
                            Games.zzc)) {
                        Log.w("GGame", "Game Permission not granted");
                    } else {
                        ggm.achievementsClient = PlayGames.getAchievementsClient(activity);
                        ggm.leaderboardsClient = PlayGames.getLeaderboardsClient(activity);
                    }
                }
                // Runs last, so the cache, chat info and game clients are ready when the game sees
                // success.
                CallbackRegistry.getDefaultCallback().onLoginSuccess(loginManager.toJson(loginManager.loginInfo));
            }
        });
    }
}
