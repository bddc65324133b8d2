/*
 * Finishes a successful login on the UI thread. It first caches guest PhoneSMS or Normal accounts
 * in AccountManager's local lists, then records the login type in the LoginCache secure prefs and
 * closes the alert and activities. It then passes ids and token to the chat delegate, sets up Play
 * Games clients when Google sign-in holds the games scope, and last reports onLoginSuccess. The
 * Account passed in drives only the local caching; the prefs, chat data and callback payload come
 * from loginManager's loginInfo and getLoginType, so loginInfo must be filled before the task
 * runs.
 */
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

public class LoginCompleteTask implements Runnable {
    /**
     * Supplies loginInfo, the login type and the cached phone and account lists edited below.
     */
    public final AccountManager loginManager;
    /**
     * Only its previousType, guest, bound and credential fields are read, to decide on and fill
     * the local cache entry.
     */
    public final Account userInfo;
    /**
     * Its alert is dismissed when it is a QCBaseActivity, and the Play Games clients are created
     * for it.
     */
    public final Activity activity;

    public LoginCompleteTask(
            AccountManager loginManager,
            Account userInfo,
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
                // initDone is cleared before any other step, on every login completion.
                AppConfig.initDone = false;
                // Caching happens only for guest accounts whose previousType is PhoneSMS or
                // Normal; any other previous type, or a non-guest account, skips both blocks and
                // goes straight to the prefs.
                if (userInfo.previousType == Account.AccountType.PhoneSMS) {
                    // remember the phone account locally
                    if (userInfo.previousType == Account.AccountType.PhoneSMS && userInfo.guest) {
                        // PhoneEntry is an inner class, so it is created through loginManager, and
                        // it is built from the phone number alone.
                        AccountManager.PhoneEntry phoneAccount = loginManager.new PhoneEntry(userInfo.phone);
                        // Removing an equal entry first lets a repeat login move it to the end
                        // instead of adding a second copy. The stored list is loaded first.
                        loginManager.getCachedPhoneCount();
                        loginManager.cachedPhones.remove(phoneAccount);
                        loginManager.cachedPhones.add(phoneAccount);
                        loginManager.saveCachedAccounts();
                    }
                } else {
                    // remember the normal account locally, with its password only if it is to be saved
                    if (userInfo.previousType == Account.AccountType.Normal && userInfo.guest) {
                        // Example: bound true with avatarUrl holding the password stores that
                        // password; bound false stores an empty string, so the entry keeps only
                        // the user name from sessionId.
                        String password = userInfo.bound ? userInfo.avatarUrl : "";
                        AccountManager.AccountEntry savedAccount = loginManager.new AccountEntry(userInfo.sessionId, password);
                        loginManager.loadCachedAccounts();
                        loginManager.cachedAccounts.remove(savedAccount);
                        loginManager.cachedAccounts.add(savedAccount);
                        loginManager.saveCachedAccounts();
                    }
                }

                // cases follow the declaration order of the login types
                switch (loginManager.getLoginType().ordinal()) {
                    // Every case below writes the same four keys to the LoginCache store:
                    // last_acct_type, last_login_type, last_acct and last_password. Case 1 stores
                    // the account's real user name and password; the other listed cases store a
                    // type name with random filler in the two account keys.
                    case 0:
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "none");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "none");
                        // randomString draws 8 characters from the given pool here and 16 for
                        // last_password, so these keys no longer hold a previous account's
                        // credentials after a non-account login.
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    // sessionId and avatarUrl of loginInfo carry the user name and password for
                    // this type, the same fields the caching block reads from userInfo.
                    case 1:
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "account");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "account");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", loginManager.loginInfo.sessionId);
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", loginManager.loginInfo.avatarUrl);
                        break;
                    case 2:
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "guest");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "guest");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    case 3:
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "google");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "google");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    case 4:
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "google_game");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "google_game");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    case 5:
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "amazon");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "amazon");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    case 6:
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "facebook");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "facebook");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    case 7:
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "twitter");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "twitter");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    case 8:
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "sms");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", "sms");
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    // The type name for this ordinal is loginInfo.nickname rather than a fixed
                    // string, read under a lock on loginManager before each of the two writes.
                    case 9: {
                        String acctType;
                        synchronized (loginManager) {
                            acctType = loginManager.loginInfo.nickname;
                        }

                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", acctType);

                        synchronized (loginManager) {
                            acctType = loginManager.loginInfo.nickname;
                        }
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_login_type", acctType);
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_acct", CryptoUtil.randomString(8, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.LoginCache", "last_password", CryptoUtil.randomString(16, "123abcd4567efghijkl890mnopqrABCDEFGH+=-/@IJKLMNOPQRstuvSTUVWXYZwxyz"));
                        break;
                    }
                    // Ordinals past 9 write nothing, so the keys keep whatever the previous login
                    // stored.
                    default:
                        break;
                }

                // Only a QCBaseActivity has an alert to dismiss; any other activity is left alone.
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof QCBaseActivity) {
                            ((QCBaseActivity) activity).dismissAlert();
                        }
                    }
                });
                ActivityUtil.finishAll();
                // Chat user info is sent only when the primary account type is not None; a Guest
                // primary type is reported as isGuest YES, any other as NO.
                if (AccountManager.INSTANCE.getPrimaryType() != Account.AccountType.None) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("isGuest", AccountManager.INSTANCE.getPrimaryType() == Account.AccountType.Guest ? "YES" : "NO");
                        // SDKVer is a fixed literal, not read from build data.
                        jsonObject.put("SDKVer", "3.8.4");
                        // AppVer is the version code turned into a string by concatenation with an
                        // empty string.
                        jsonObject.put("AppVer", ActivityUtil.getVersionCode(ActivityUtil.getAppContext()) + "");

                        jsonObject.put("userId", loginManager.loginInfo.platformId);
                        jsonObject.put("token", loginManager.loginInfo.accessToken);
                        jsonObject.put("created_at", loginManager.loginInfo.createdAt);
                        jsonObject.put("is_new", loginManager.loginInfo.isNew);

                        jsonObject.put("gemeId", ActivityUtil.getQcGameID());
                        ServiceChatDelegate.getInstance().setUserInfo(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // gamesManager is dereferenced only inside the permission branch, so
                // GoogleGamesManager.instance must be set whenever Google sign-in can report
                // signed in with the games scope.
                GoogleGamesManager gamesManager = GoogleGamesManager.instance;
                // Clients are replaced only when Google sign-in is active and the last signed-in
                // Google account holds SCOPE_GAMES_LITE; otherwise the previous clients stay as
                // they were, and a missing permission is only logged.
                if (GoogleLoginManager.getInstance().isSignedIn()) {
                    Log.d("GGame", "init achievement client");
                    if (!GoogleSignIn.hasPermissions(
                            GoogleSignIn.getLastSignedInAccount(ActivityUtil.getAppContext()),
                            Games.SCOPE_GAMES_LITE)) {
                        Log.w("GGame", "Game Permission not granted");
                    } else {
                        gamesManager.achievementsClient = PlayGames.getAchievementsClient(activity);
                        gamesManager.leaderboardsClient = PlayGames.getLeaderboardsClient(activity);
                    }
                }
                // Runs after caching, prefs, chat info and games setup; the payload is toJson of
                // loginInfo, not of the userInfo given to the constructor.
                CallbackRegistry.getDefaultCallback().onLoginSuccess(loginManager.toJson(loginManager.loginInfo));
            }
        });
    }
}
