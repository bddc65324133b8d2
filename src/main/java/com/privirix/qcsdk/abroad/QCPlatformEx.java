/*
 * Holds the SDK's process-wide state in one instance and routes each public call to a module:
 * accounts, billing, events, chat, sharing or Google games. onAppCreate sets up the context-only
 * modules once per Application. init then stores the game callback, applies the config's language
 * and permissions, sets up Amazon login, push, chat and events, and starts the chain of network
 * steps: language config, verification check, privacy dialog, server config. checkPrivacy runs a
 * shorter chain that reports checkPrivacySuccess instead. Each network step hands this instance,
 * the activity and the params to a callback object so the chain can go on.
 */
package com.privirix.qcsdk.abroad;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.privirix.qcsdk.abroad.activity.BindActivity;
import com.privirix.qcsdk.abroad.activity.ConfigurationChangedBroadcastReceive;
import com.privirix.qcsdk.abroad.delegate.AppsflyerDelegate;
import com.privirix.qcsdk.abroad.delegate.EventAdapterDelegate;
import com.privirix.qcsdk.abroad.delegate.PushDelegate;
import com.privirix.qcsdk.abroad.delegate.QiyuDelegate;
import com.privirix.qcsdk.abroad.delegate.ServiceChatDelegate;
import com.privirix.qcsdk.abroad.fragment.WelcomeFragmentDialog;
import com.privirix.qcsdk.auth.Account;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.auth.AdvertisingIdTask;
import com.privirix.qcsdk.auth.AgeVerDialog;
import com.privirix.qcsdk.auth.AlertManager;
import com.privirix.qcsdk.auth.AmazonAuthListener;
import com.privirix.qcsdk.auth.AmazonIapManager;
import com.privirix.qcsdk.auth.AmazonLoginManager;
import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.auth.BillingManager;
import com.privirix.qcsdk.auth.CallbackDispatcher;
import com.privirix.qcsdk.auth.CallbackRegistry;
import com.privirix.qcsdk.auth.DebugLog;
import com.privirix.qcsdk.auth.DeviceInfo;
import com.privirix.qcsdk.auth.FacebookManager;
import com.privirix.qcsdk.auth.GoogleGamesManager;
import com.privirix.qcsdk.auth.GoogleLoginManager;
import com.privirix.qcsdk.auth.HttpClient;
import com.privirix.qcsdk.auth.InstagramShareHelper;
import com.privirix.qcsdk.auth.MediaUriHelper;
import com.privirix.qcsdk.auth.ReviewHelper;
import com.privirix.qcsdk.auth.ReviewRequestListener;
import com.privirix.qcsdk.auth.SetChatUserInfoTask;
import com.privirix.qcsdk.auth.TokenChangeListener;
import com.privirix.qcsdk.auth.TwitterDelegate;
import com.privirix.qcsdk.auth.UniqueStringRegistry;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;
import com.privirix.qcsdk.util.HttpReqFailCb;
import com.twitter.sdk.android.core.Twitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import eventlogger.FbEventLoggerEx;

/**
 * The work behind QCPlatform. Each call is handed to the module that does it; this class sets the
 * modules up, keeps the game's callback in CallbackRegistry and runs the init and privacy chains
 * whose steps are the tasks of this package.
 */
public class QCPlatformEx {
    private static final String TAG = "QCPlatformEx";
    /**
     * LINE's share target activity.
     */
    private static final String LINE_SHARE_ACTIVITY = "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity";
    /**
     * Apps offered by the share sheet when the game names none.
     */
    private static final List<String> DEFAULT_SHARE_PACKAGES = Arrays.asList(QCPubConst.Facebook, QCPubConst.Instagram,
            QCPubConst.Line, QCPubConst.Twitter, QCPubConst.TikTok, QCPubConst.Zhiliaoapp);

    /**
     * Created eagerly with the class, so getInstance needs no locking and every caller shares the
     * same fields.
     */
    private static final QCPlatformEx ourInstance = new QCPlatformEx();

    /**
     * True once the server config (AppConfig.fetchConfig) has been loaded.
     */
    public boolean initConfigData = false;
    /**
     * The single loading dialog of the network steps; it is only read and written inside the
     * runnables that showLoadingDialog and dismissLoadingDialog post to the UI thread.
     */
    private ProgressDialog loadingDialog = null;
    /**
     * One logger for the life of the process, shared by setFbLogEvent and getFbEventLogger.
     */
    private final FbEventLoggerEx fbEventLogger = new FbEventLoggerEx();
    /**
     * The Application whose modules onAppCreate has set up; a second call for it does nothing.
     */
    private Application createdApp = null;

    private QCPlatformEx() {
    }

    public static QCPlatformEx getInstance() {
        return ourInstance;
    }

    /**
     * Read from QCPlatform's static field on each call, so it returns null once onExit has cleared
     * that field.
     */
    public Activity getGameMainActivity() {
        return QCPlatform.gameMainActivity;
    }

    public void showLoadingDialog(final Activity activity) {
        // The check runs on the UI thread too, so two quick calls cannot both see no dialog and
        // build two.
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A missing or finishing activity cannot host a dialog, and a dialog already
                // showing is kept, so at most one exists at a time.
                if (activity == null || activity.isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) {
                    return;
                }
                // Indeterminate and not cancelable, so the user cannot close it; it stays up until
                // dismissLoadingDialog runs.
                loadingDialog = ProgressDialog.show(activity, null, null, true, false);
            }
        });
    }

    /**
     * Called from HTTP worker threads too, so the dialog is always dismissed on the UI thread.
     */
    public void dismissLoadingDialog(Activity activity) {
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Cleared even when the dialog was not showing, so the next showLoadingDialog
                // always builds a fresh one.
                loadingDialog = null;
            }
        });
    }

    /**
     * The order matters: the callback is stored before any step can report to it, and the language
     * is applied before the chat and events modules are set up and before the first request reads
     * the current app language.
     */
    public void init(Activity activity, JSONObject config, QCSDKCallback callback) {
        // A null config is treated as empty, so every opt call below falls back to its default.
        if (config == null) {
            config = new JSONObject();
        }
        // init and checkPrivacy both overwrite this one static callback; the last one passed
        // receives every result later read through getDefaultCallback.
        CallbackRegistry.defaultCallback = callback;
        ServiceChatDelegate.getInstance().setSDKCallback(callback);
        // With the key missing, autoLoginType becomes null; check_verified keeps AppConfig's
        // current value when absent.
        AppConfig.autoLoginType = config.optString("auto_login_type", null);
        AppConfig.checkVerified = config.optBoolean("check_verified", AppConfig.checkVerified);
        String language = config.optString(QCPubConst.kConfigLanguage, "");
        // An empty or missing language leaves both the device language and the stored
        // qc_language_change untouched; a given one is also persisted, as the third argument is
        // true.
        if (!TextUtils.isEmpty(language)) {
            changeAppLanguage(QCPlatform.getInstance().getApplicationContext(), language, true);
            AppConfig.appLanguage = language;
        }
        setPermissions(config);
        // Login with Amazon delivers its authorize results to a listener on this activity.
        AmazonLoginManager amazon = AmazonLoginManager.getInstance();
        amazon.requestContext = RequestContext.create(activity);
        amazon.requestContext.registerListener(new AmazonAuthListener(amazon, activity));
        amazon.initialized = true;
        Context context = activity.getApplicationContext();
        PushDelegate.getInstance().init(context);
        ServiceChatDelegate.getInstance().init(context, chatConfig());
        EventAdapterDelegate.getInstance().init(context, eventConfig());
        // The first step of the chain; it shows the loading dialog and sends the language just
        // applied.
        initLanguageConfig(activity, config);
    }

    /**
     * The permission lists of WelcomeFragmentDialog: the permissions asked for on agreeing, their
     * descriptions (kept parallel to them) and the ones the game cannot do without.
     */
    private void setPermissions(JSONObject config) {
        UniqueStringRegistry.Registry registry = UniqueStringRegistry.instance;
        JSONArray permissions = config.optJSONArray(QCPubConst.kPermissions);
        JSONArray descriptions = config.optJSONArray(QCPubConst.kPermissionDesc);
        JSONArray required = config.optJSONArray(QCPubConst.kRequiredPermissions);
        boolean addDefaultHint = config.optBoolean(QCPubConst.kAddDefaultPermissionHint, false);
        // Entries of permissions pair with descriptions by index; a permission already registered
        // is skipped together with its description, so running init again adds nothing twice.
        if (permissions != null) {
            for (int i = 0; i < permissions.length(); i++) {
                String permission = permissions.optString(i);
                if (registry.permissions.contains(permission)) {
                    continue;
                }
                // Without a descriptions array, or with one shorter than permissions, optString's
                // fallback gives an empty description.
                String description = descriptions != null ? descriptions.optString(i, "") : "";
                // Only when the game asks for default hints does an empty description get a
                // resource name: phone state for READ_PHONE_STATE, storage for either external
                // storage permission; any other permission keeps the empty one.
                if (TextUtils.isEmpty(description) && addDefaultHint) {
                    if ("android.permission.READ_PHONE_STATE".equals(permission)) {
                        description = "qc_sdk_android_desc_permission_phone_state";
                    } else if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission) || "android.permission.READ_EXTERNAL_STORAGE".equals(permission)) {
                        description = "qc_sdk_android_desc_permission_store_state";
                    }
                }
                registry.permissions.add(permission);
                registry.addUnique(description);
            }
        }
        // Required permissions are added once each, in the given order, and need not appear in the
        // permissions array.
        if (required != null) {
            for (int i = 0; i < required.length(); i++) {
                if (!registry.requiredPermissions.contains(required.optString(i))) {
                    registry.requiredPermissions.add(required.optString(i));
                }
            }
        }
    }

    /**
     * Started by init and again from the retry of the network error box that InitLanguageFailTask
     * opens; the loading dialog goes up before the request so it covers the whole wait.
     */
    void initLanguageConfig(Activity activity, JSONObject params) {
        showLoadingDialog(activity);
        // timeoutMillis is static and shared by every HttpClient request, so each step sets it
        // right before its own request: 3000 ms, three seconds.
        HttpClient.timeoutMillis = 3000;
        AppConfig.fetchLanguageConfig(activity, AppLanguageUtils.getCurAppLanguage(), new InitLanguageCallback(this, activity, params));
    }

    /**
     * Set up like initLanguageConfig, but it shows no loading dialog of its own.
     */
    void initGetCheckVerified(Activity activity, JSONObject params) {
        HttpClient.timeoutMillis = 3000;
        AppConfig.checkVerified(new InitPrivacyLanguageCallback(this, activity, params));
    }

    /**
     * With consent already stored, a returning player goes straight to initConfig; otherwise the
     * dialog opens in init mode and agreeing continues through onActivityResult.
     */
    void initShowPrivacy(Activity activity, JSONObject params) {
        if (isPrivacyAgreed()) {
            initConfig(activity, params);
        } else {
            showPrivacy(activity, params, true);
        }
    }

    /**
     * The end of init, once the privacy is agreed: the server config decides initSuccess or
     * initFail (LoginInitTask), and the activation is reported.
     */
    private void initConfig(Activity activity, JSONObject params) {
        // auto_login defaults to false when the params lack it.
        AppConfig.fetchConfig(new LoginInitCallback(this, params.optBoolean("auto_login", false), activity));
        // Called right after fetchConfig, without waiting for the config's answer.
        reportActivateData(activity, 3);
    }

    /**
     * With an advertising id already known the report goes out at once on the calling thread;
     * otherwise the id lookup runs on a new background thread, off the UI thread, and
     * ActivateReportTask takes over with count.
     */
    void reportActivateData(Activity activity, int count) {
        if (DeviceInfo.advertisingId != null) {
            AppConfig.reportActivation(null, 3);
            return;
        }
        // The advertising id is sent with the report; ActivateReportTask tries again while it is
        // unknown and count lasts.
        new Thread(new AdvertisingIdTask(ActivityUtil.getAppContext(), new ActivateReportTask(this, count, activity))).start();
    }

    /**
     * A null config becomes empty, and the callback passed here replaces the one init stored.
     */
    public void checkPrivacy(Activity activity, JSONObject config, QCSDKCallback callback) {
        CallbackRegistry.defaultCallback = callback;
        privacyLanguageConfig(activity, config != null ? config : new JSONObject());
    }

    /**
     * Starts with the same request as initLanguageConfig, but its callback continues the privacy
     * chain; on failure PrivacyLoadFailTask reports checkPrivacyFail and the chain stops.
     */
    void privacyLanguageConfig(Activity activity, JSONObject params) {
        showLoadingDialog(activity);
        HttpClient.timeoutMillis = 3000;
        AppConfig.fetchLanguageConfig(activity, AppLanguageUtils.getCurAppLanguage(), new PrivacyLoadCallback(this, activity, params));
    }

    void privacyGetCheckVerified(Activity activity, JSONObject params) {
        HttpClient.timeoutMillis = 3000;
        AppConfig.checkVerified(new LanguageCallback(this, activity, params));
    }

    void privacyShowPrivacy(Activity activity, JSONObject params) {
        if (isPrivacyAgreed()) {
            // Success is reported to the game before the activation report starts.
            CallbackRegistry.getDefaultCallback().checkPrivacySuccess();
            checkPrivacyEndSuccess(activity);
        } else {
            // Opened outside init mode, so agreeing leads to checkPrivacyEndSuccess instead of
            // initConfig.
            showPrivacy(activity, params, false);
        }
    }

    /**
     * Also reached from the privacy dialog; it only starts the activation report, with a count of
     * 3.
     */
    public void checkPrivacyEndSuccess(Activity activity) {
        reportActivateData(activity, 3);
    }

    /**
     * Only the stored value "1" counts as agreement; a missing or any other value means the dialog
     * is shown.
     */
    private boolean isPrivacyAgreed() {
        return "1".equals(CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.ProtocolCache", "protocol_privacy"));
    }

    /**
     * On agreeing, the dialog goes on with onActivityResult(2021) during init, else with
     * checkPrivacyEndSuccess.
     */
    private void showPrivacy(Activity activity, JSONObject params, boolean isInit) {
        WelcomeFragmentDialog dialog = new WelcomeFragmentDialog();
        Bundle arguments = new Bundle();
        // params travel as a JSON string in the fragment's arguments, which survive the fragment
        // being recreated, and come back as an extra to onActivityResult, where they are parsed
        // again.
        arguments.putString("params", params.toString());
        arguments.putBoolean("isInit", isInit);
        dialog.setArguments(arguments);
        dialog.showDialog(activity.getFragmentManager(), "WelcomeFragmentDialog");
    }

    /**
     * Wraps the context with the app language chosen by the game or the server, if one is stored.
     */
    public Context attachBaseContext(Context context) {
        // qc_language_change is written by changeAppLanguage with persist set; for example, a
        // stored "zh_TW" yields a context whose locale is AppLanguageUtils.getLocale("zh_TW").
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString("qc_language_change", "");
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        // The configuration is copied, so the base context's own resources are left untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(AppLanguageUtils.getLocale(language));
        return context.createConfigurationContext(configuration);
    }

    public void onAppCreate(Application app) {
        // Runs on every call, repeats included, so ActivityUtil always holds the latest
        // Application; the module setup below happens once per Application object.
        ActivityUtil.init(app);
        if (createdApp == app) {
            return;
        }
        createdApp = app;
        // Modules that need only a context are set up here, once.
        FacebookManager facebook = FacebookManager.getInstance();
        facebook.callbackManager = com.facebook.CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebook.callbackManager, facebook.loginCallback);
        // Resets the account once a logout clears the Facebook token.
        new TokenChangeListener(facebook);
        facebook.initialized = true;
        // Without this meta-data value, sign-in still asks for email and the Games scope but
        // requests no ID token.
        String serverClientId = ActivityUtil.getAppMetaData("com.privirix.sdk.Google.ServerClientId");
        GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(Games.SCOPE_GAMES_LITE);
        if (!TextUtils.isEmpty(serverClientId)) {
            options.requestIdToken(serverClientId);
        }
        GoogleLoginManager google = GoogleLoginManager.getInstance();
        google.signInClient = GoogleSignIn.getClient(app, options.build());
        google.enabled = true;
        PlayGamesSdk.initialize(app);
        GoogleGamesManager.instance.serverClientId = serverClientId;
        GoogleGamesManager.instance.enabled = true;
        // From here on, Amazon purchase results arrive at AmazonIapManager's instance.
        PurchasingService.registerListener(app, AmazonIapManager.instance);
        ReviewHelper.INSTANCE.reviewManager = ReviewManagerFactory.create(app);
        Twitter.initialize(app);
        PushDelegate.getInstance().registerServiceImpls();
        PushDelegate.getInstance().onAppCreate(app);
        QiyuDelegate.getInstance().register();
        ServiceChatDelegate.getInstance().onAppCreate(app, chatConfig());
        AppsflyerDelegate.getInstance().register();
        EventAdapterDelegate.getInstance().onApplicationCreate(app, eventConfig());
        // The age dialog is built again after a rotation; only a receiver registered at run time
        // hears of it.
        app.registerReceiver(new ConfigurationChangedBroadcastReceive(), new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    /**
     * Rebuilt on each call from manifest meta-data for both onAppCreate and init; if the lookup
     * returns null, JSONObject.put removes the key, so the object comes out empty.
     */
    private JSONObject chatConfig() {
        JSONObject info = new JSONObject();
        try {
            info.put("appKey", ActivityUtil.getAppMetaData("com.privirix.sdk.Qiyu.AppKey"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Same pattern as chatConfig, carrying the events dev key.
     */
    private JSONObject eventConfig() {
        JSONObject data = new JSONObject();
        try {
            data.put("afDevKey", ActivityUtil.getAppMetaData("com.privirix.sdk.Appsflyer.DevKey"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void onConfigurationChanged(Context context) {
        // Only a persisted language is applied again; with none stored, the system's configuration
        // change is left alone.
        if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString("qc_language_change", ""))) {
            AppLanguageUtils.changeAppLanguage(context, AppLanguageUtils.getAppLanguage(context));
        }
    }

    /**
     * Amazon login and purchase data are refreshed on every resume, after the push and event
     * modules are told.
     */
    public void onResume(Activity activity) {
        PushDelegate.getInstance().onResume(activity);
        EventAdapterDelegate.getInstance().onResume(activity);
        AmazonLoginManager.getInstance().onResume();
        CallbackDispatcher.queryAmazonData();
    }

    public void onPause(Activity activity) {
        PushDelegate.getInstance().onPause(activity);
        EventAdapterDelegate.getInstance().onPause(activity);
    }

    public void onDestroy() {
        // The billing connection ends with the activity, and the loading dialog is dismissed with
        // a null activity, which dismissLoadingDialog accepts.
        BillingManager.INSTANCE.endConnection();
        dismissLoadingDialog(null);
    }

    public void onExit() {
        EventAdapterDelegate.getInstance().stop(ActivityUtil.getApplication());
        // Clears the activity that getGameMainActivity returns.
        QCPlatform.gameMainActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 2021: the privacy dialog was agreed to during init.
        if (requestCode == 2021) {
            // Only an OK result from init mode continues; a cancel, missing data or a dialog from
            // checkPrivacy (isInit false) ends here.
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("isInit", false)) {
                try {
                    // The params saved by showPrivacy are parsed back; for malformed JSON the
                    // error is only logged and initConfig does not run.
                    initConfig(activity, new JSONObject(data.getStringExtra("params")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        TwitterDelegate.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    public void login(Activity activity, JSONObject config) {
        AccountManager.INSTANCE.loginWithType(activity, Account.AccountType.None, true);
    }

    public void logout() {
        AccountManager.INSTANCE.logout(true);
    }

    /**
     * The device id the server gave on activation, else the device's own id.
     */
    public String getUUID(Activity activity) {
        // Three sources are tried in order: the in-memory id, the copy cached in secure
        // preferences under device_id, then the device's own id; the first non-empty one wins.
        String uuid = DeviceInfo.instance.uuid;
        if (TextUtils.isEmpty(uuid)) {
            uuid = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.ActivationCache", "device_id");
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = DeviceInfo.getUniqueId(ActivityUtil.getAppContext());
        }
        return uuid;
    }

    public void bindAccount(Activity activity) {
        AccountManager.INSTANCE.openAccountCenter(activity);
    }

    public void showUserCenter(Activity activity) {
        // Opens BindActivity in mode 0, while bindAccount goes through AccountManager instead.
        Intent intent = new Intent(activity, BindActivity.class);
        intent.putExtra("mode", 0);
        ActivityUtil.start(activity, intent);
    }

    /**
     * Shown at once on the calling (UI) thread; the birthday picked is stored on the account through
     * /user/update, as after the pay check's age dialog.
     */
    public void showQCAgeVerDialog() {
        // Shown on the activity held by QCPlatform, not on one passed in.
        AlertManager.getInstance().showAlert(getGameMainActivity(), new AgeVerDialog.Callback2() {
            @Override
            public void onSuccess(String birthday) {
                Map<String, String> headers = new HashMap<>();
                // The request carries the current account token and app language as headers.
                headers.put("Authorization", "Bearer " + AccountManager.INSTANCE.getToken());
                headers.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
                Map<String, Object> data = new HashMap<>();
                data.put("birthday", birthday);
                // Success and failure are only logged; the game gets no callback either way.
                new DebugLog().sendRequest(new String[]{CallbackDispatcher.buildRegionUrl("https://%s.gamesdk.example/user/update")},
                        headers, data, HttpClient.HttpMethod.POST, new HttpClient.HttpCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.i(TAG, "update birthday: " + response);
                            }

                            @Override
                            public void onError(int code, String desc, Exception exception) {
                                Log.e(TAG, "update birthday failed: " + code + " " + desc);
                            }
                        }, true);
            }

            // Cancelling sends nothing.
            @Override
            public void onCancel() {
            }
        });
    }

    public void joinLineGroup(Activity activity) {
        // The group URL comes from the server; LineGroupCallback, built with this instance and the
        // activity, handles the answer.
        AppConfig.fetchLineGroupUrl(new LineGroupCallback(this, activity));
    }

    public void iabPurchase(Activity activity, String sku) {
        // The two purchase entry points differ only in the product type, "inapp" or "subs".
        CallbackDispatcher.startGooglePurchase(activity, sku, "inapp");
    }

    public void iabSubsPurchase(Activity activity, String sku) {
        CallbackDispatcher.startGooglePurchase(activity, sku, "subs");
    }

    public void iabVerify(JSONObject orderInfo) {
        CallbackDispatcher.verifyGooglePurchase(orderInfo, 3);
    }

    public void iabSubsVerify(JSONObject orderInfo) {
        CallbackDispatcher.verifyGooglePurchase(orderInfo, 3);
    }

    /**
     * {"sku_list":[{"sku":id, "consumable":bool?}...], "sku_type":types?}; sku_type names the
     * purchase types ("inapp", "subs") whose unfinished purchases are delivered again.
     */
    public void iabQuerySkuDetailsAsync(JSONObject skuInfo) {
        // Set before processGoogleOrders runs; a missing sku_type stores an empty string,
        // optString's fallback.
        BillingManager.INSTANCE.skuType = skuInfo.optString("sku_type");
        CallbackDispatcher.processGoogleOrders(skuInfo, true);
    }

    public void iabPurchaseUpdate() {
        CallbackDispatcher.queryAllUpdates();
    }

    public void amazonIapQuerySkuDetailsAsync(JSONObject info) {
        CallbackDispatcher.restorePurchases(info);
    }

    public void amazonIapPurchase(Activity activity, String sku) {
        CallbackDispatcher.startAmazonPurchase(activity, sku);
    }

    public void amazonIapVerify(JSONObject orderInfo) {
        CallbackDispatcher.verifyAmazonPurchase(orderInfo, 3);
    }

    public void amazonIapPurchaseUpdate() {
        // The same query that onResume runs.
        CallbackDispatcher.queryAmazonData();
    }

    public void logEvent(Activity activity, JSONObject config) {
        EventAdapterDelegate.getInstance().logEvent(activity, config);
    }

    public void purchaseEvent(Activity activity, JSONObject config) {
        EventAdapterDelegate.getInstance().purchaseEvent(activity, config);
    }

    public void customEvent(Activity activity, JSONObject config) {
        EventAdapterDelegate.getInstance().customEvent(activity, config);
    }

    /**
     * {"user_property_name":name,"user_property_value":value} becomes the user data {name:value}.
     */
    public void setAnalyticsUserProperty(Activity activity, JSONObject config) {
        try {
            JSONObject property = new JSONObject();
            // getString throws when the name key is missing, so nothing is sent and the error is
            // only logged; for example {"user_property_name":"level","user_property_value":5}
            // sends {"level":5}.
            property.put(config.getString(QCPubConst.KeyUserPropertyName), config.opt(QCPubConst.KeyUserPropertyValue));
            EventAdapterDelegate.getInstance().customEvent(activity, property);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void customAnalyticsEvent(Activity activity, JSONObject config) {
        EventAdapterDelegate.getInstance().logEvent(activity, config);
    }

    public void logAnalyticsEvent(Activity activity, JSONObject config) {
        EventAdapterDelegate.getInstance().logEvent(activity, config);
    }

    /**
     * Logs the named event to Facebook's app events.
     */
    public void setFbLogEvent(String eventName) {
        fbEventLogger.logEvent(eventName);
    }

    public FbEventLoggerEx getFbEventLogger() {
        return fbEventLogger;
    }

    public void setUserCustomData(JSONObject config) {
        // Posted to the UI thread, with the account manager passed along with the config.
        ActivityUtil.runOnUIThread(new SetChatUserInfoTask(AccountManager.INSTANCE, config));
    }

    public void trackPoint(String trackPoint, HttpClient.HttpCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        Map<String, Object> params = new HashMap<>();
        params.put("point", trackPoint);
        // buildRegionUrl fills the template's placeholder; the caller's callback receives the
        // result directly.
        String[] urls = new String[]{CallbackDispatcher.buildRegionUrl("https://%s.novasdk.example/track/point")};
        new DebugLog().sendRequest(urls, headers, params, HttpClient.HttpMethod.POST, callback, true);
    }

    public void setPushTokenAndPlatform(String pushToken, String platform) {
        ServiceChatDelegate.getInstance().setPushTokenAndPlatform(pushToken, platform);
        // Every token goes to the chat module; only a Firebase token is also passed on through
        // sendRegistrationToServer.
        if (QCPubConst.PUSH_PLATFORM_FIREBASE.equals(platform)) {
            ActivityUtil.sendRegistrationToServer(pushToken);
        }
    }

    public void setHttpReqFailCb(HttpReqFailCb httpReqFailCb) {
        // Static, so one handler covers requests from every DebugLog instance.
        DebugLog.failCb = httpReqFailCb;
    }

    public void showGoogleLeaderBoard(Activity activity, String leaderBoardId) {
        GoogleGamesManager.instance.showLeaderboard(activity, leaderBoardId);
    }

    public void submitGoogleLeaderBoardScore(String leaderBoardId, long score) {
        GoogleGamesManager.instance.submitScore(leaderBoardId, score);
    }

    public void showGoogleAchievements(Activity activity) {
        GoogleGamesManager.instance.showAchievements(activity);
    }

    public void revealGoogleAchievement(String achievementId) {
        GoogleGamesManager.instance.reveal(achievementId);
    }

    public void unlockGoogleAchievement(String achievementId) {
        GoogleGamesManager.instance.unlock(achievementId);
    }

    public void unlockGoogleAchievement(String achievementId, int value) {
        // This overload increments the achievement by value instead of unlocking it outright.
        GoogleGamesManager.instance.increment(achievementId, value);
    }

    public boolean isGoogleGameAvailable() {
        return GoogleGamesManager.instance.isGoogleGameAvailable();
    }

    /**
     * The callers pass the chat channel ("qiyu", "aihelp").
     */
    public void openServiceChat(Activity activity, String channel) {
        JSONObject info = new JSONObject();
        // Built fresh on each call from the localized title, the app name, AppConfig's robot
        // settings and the game id; a JSONException leaves the remaining keys out.
        try {
            info.put("chatTitle", ActivityUtil.getLocalizedString(R.string.qc_sdk_chart_service, "qc_sdk_chart_service"));
            info.put("srcName", ActivityUtil.getAppName(ActivityUtil.getAppContext()));
            info.put("robotFirst", AppConfig.qiyuRobotFirst);
            info.put("robotId", AppConfig.qiyuRobotId);
            info.put("gemeId", ActivityUtil.getQcGameID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServiceChatDelegate.getInstance().openServiceChat(activity, channel, info);
    }

    public void updateServiceChatLanguage(String language) {
        ServiceChatDelegate.getInstance().updateLanguage(language);
    }

    public int getServiceMsgUnreadCount() {
        return ServiceChatDelegate.getInstance().getServiceMsgUnreadCount();
    }

    public void launchReviewFlow(Activity activity) {
        // requestReviewFlow completes asynchronously; the listener gets the task together with the
        // activity that will show the flow, and reviewManager must already be set by onAppCreate.
        ReviewHelper.INSTANCE.reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewRequestListener(ReviewHelper.INSTANCE, activity));
    }

    /**
     * persist keeps the language under qc_language_change, where the SDK screens read it back.
     */
    public void changeAppLanguage(Context context, String language, boolean persist) {
        // Applied to the given context at once; without persist nothing is written, so
        // attachBaseContext and onConfigurationChanged will not restore this language later.
        AppLanguageUtils.changeAppLanguage(context, language);
        if (persist) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("qc_language_change", language).apply();
        }
    }

    /**
     * The language code (en, zh_TW ...).
     */
    public String getAppLanguage(Context context) {
        return AppLanguageUtils.getAppLanguage(context);
    }

    public void fbShareLink(Activity activity, String link, String quote) {
        FacebookManager.getInstance().shareLink(activity, link, quote);
    }

    public void fbShareLink(Activity activity, String link) {
        FacebookManager.getInstance().shareLink(activity, link, null);
    }

    public void fbShareMedia(Activity activity, Bitmap[] images, Uri[] videos) {
        // Arrays become lists for the list overload, and a null array stays null.
        FacebookManager.getInstance().sharePhotos(activity, images != null ? Arrays.asList(images) : null, videos != null ? Arrays.asList(videos) : null);
    }

    public void fbShareMedia(Activity activity, List<Bitmap> images, List<Uri> videos) {
        FacebookManager.getInstance().sharePhotos(activity, images, videos);
    }

    public void fbSharePhoto(Activity activity, Bitmap image) {
        FacebookManager.getInstance().sharePhoto(activity, image);
    }

    public void fbShareVideo(Activity activity, Uri video) {
        FacebookManager.getInstance().shareVideo(activity, video);
    }

    public void twitterShareLaunchComposer(Activity activity, Uri fileUri, String text) {
        TwitterDelegate.getInstance().shareTweet(activity, fileUri, text);
    }

    /**
     * Title, message and link, one a line, as the tweet's text.
     */
    public void twitterShareLink(Activity activity, String title, Uri openUri, String message) {
        StringBuilder text = new StringBuilder();
        // Parts go in the order title, message, link; null or empty ones are skipped without
        // leaving a blank line, so a title "Win", a null message and link u give "Win\nu".
        for (Object part : new Object[]{title, message, openUri}) {
            if (part != null && !TextUtils.isEmpty(part.toString())) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        TwitterDelegate.getInstance().shareTweet(activity, null, text.toString());
    }

    public void instagramShareImage(Activity activity, String imagePath) {
        InstagramShareHelper.getInstance().shareToFeed(activity, "image/*", imagePath);
    }

    public void instagramShareVideo(Activity activity, String videoPath) {
        InstagramShareHelper.getInstance().shareToFeed(activity, "video/*", videoPath);
    }

    public void instagramShareBackground(Activity activity, Uri backgroundAssetUri, String topColor) {
        // Story shares differ in which assets they pass: a background, a sticker, or both; the top
        // color is passed only when a background is.
        InstagramShareHelper.getInstance().shareToStory(activity, backgroundAssetUri, "image/*", null, topColor, null);
    }

    public void instagramShareSticker(Activity activity, Uri stickerAssetUri, String appId, String attributionUri) {
        InstagramShareHelper.getInstance().shareToStory(activity, null, null, stickerAssetUri, null, null);
    }

    public void instagramShareBackgroundAndSticker(Activity activity, Uri backgroundAssetUri, String topColor, Uri stickerAssetUri, String appId, String attributionUri) {
        InstagramShareHelper.getInstance().shareToStory(activity, backgroundAssetUri, "image/*", stickerAssetUri, topColor, null);
    }

    public void lineShareImage(Activity activity, String imagePath) {
        // The path is turned into a URI by MediaUriHelper and sent to LINE's chat picker activity.
        MediaUriHelper.getInstance().shareToApp(activity, QCPubConst.Line, LINE_SHARE_ACTIVITY, "image/*", MediaUriHelper.getImageUri(activity, new File(imagePath)));
    }

    public void lineShareImageNative(Activity activity, String imagePath) {
        lineShareImage(activity, imagePath);
    }

    /**
     * The bitmap is written to a file first, which goes to LINE like lineShareImage's.
     */
    public void lineShareImageNative(Activity activity, Bitmap image) {
        // Written as PNG, where the quality argument has no effect, to one fixed file in app
        // storage, so each share overwrites the last.
        File file = new File(activity.getFilesDir(), "line_share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "lineShareImageNative: the image could not be stored", e);
            // After a write failure nothing is shared.
            return;
        }
        lineShareImage(activity, file.getPath());
    }

    public void lineShareVideo(Activity activity, String videoPath) {
        MediaUriHelper.getInstance().shareToApp(activity, QCPubConst.Line, LINE_SHARE_ACTIVITY, "video/*", MediaUriHelper.getVideoUri(activity, new File(videoPath)));
    }

    public void lineShareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(QCPubConst.Line);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // When no activity resolves, a toast is shown and no callback fires.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            ActivityUtil.showToast("LINE app not install");
            return;
        }
        activity.startActivity(intent);
        // Fires right after the LINE activity starts, with an empty object; it does not tell
        // whether anything was sent.
        CallbackRegistry.getDefaultCallback().lineShareCallback(new JSONObject());
    }

    /**
     * TikTok has no share code of its own: the first file goes to the share sheet limited to the
     * TikTok apps.
     */
    public void tikTokShareVideo(Activity activity, String[] videoPath) {
        tikTokShare(activity, videoPath);
    }

    public void tikTokShareImage(Activity activity, String[] imagePath) {
        tikTokShare(activity, imagePath);
    }

    private void tikTokShare(Activity activity, String[] paths) {
        // A null or empty array shows a toast and stops; otherwise only the first path is shared.
        if (paths == null || paths.length == 0) {
            ActivityUtil.showToast("File not exists");
            return;
        }
        CallbackDispatcher.shareFileWithApps(activity, paths[0], Arrays.asList(QCPubConst.TikTok, QCPubConst.Zhiliaoapp));
    }

    public void sendShareText(Activity activity, String content, String[] packages) {
        // A null packages array passes null on rather than falling back to DEFAULT_SHARE_PACKAGES;
        // only the overloads without packages use the defaults.
        CallbackDispatcher.shareTextToApps(activity, null, content, packages != null ? Arrays.asList(packages) : null);
    }

    public void sendShareText(Activity activity, String content) {
        CallbackDispatcher.shareTextToApps(activity, null, content, DEFAULT_SHARE_PACKAGES);
    }

    public void sendShareTextAndFile(Activity activity, String content, String filePath, String[] packages) {
        // Text and file are shared together; packages is handled as in sendShareText.
        CallbackDispatcher.shareFileToApps(activity, content, filePath, packages != null ? Arrays.asList(packages) : null);
    }

    public void sendShareTextAndFile(Activity activity, String content, String filePath) {
        CallbackDispatcher.shareFileToApps(activity, content, filePath, DEFAULT_SHARE_PACKAGES);
    }

    public void sendShareFile(Activity activity, String filePath, String[] packages) {
        // Shares the file alone, with packages handled as in sendShareText.
        CallbackDispatcher.shareFileWithApps(activity, filePath, packages != null ? Arrays.asList(packages) : null);
    }

    public void sendShareFile(Activity activity, String filePath) {
        // Falls back to DEFAULT_SHARE_PACKAGES.
        CallbackDispatcher.shareFileWithApps(activity, filePath, DEFAULT_SHARE_PACKAGES);
    }
}
