/*
 * Holds the SDK's process-wide settings as public static fields and fills them from a set of
 * regional HTTP endpoints. Each fetch method builds an Accept-Language header and resolves the %s
 * host in its URL through CallbackDispatcher.buildRegionUrl. It then sends one request through a
 * new DebugLog, with a handler that parses the JSON reply, copies values into the static fields or
 * secure preferences, and then calls the caller's ResultCallback. Callers read the fields after
 * that callback fires, so the fields hold whatever the last completed reply wrote. The language
 * and activation calls also check secure preferences to skip work already done, and
 * setAgreementUrlsByLanguage fills the agreement fields locally without any request.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.auth.HttpClient.HttpCallback;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static SDK settings and the requests that fill them. Each request reports through ResultCallback,
 * and a null result means it failed or never reached the server.
 */
public final class AppConfig {

    /**
     * Login-method switches, replaced by fetchConfig on each successful config reply;
     * accountSwitch, googleSwitch, googleGameSwitch, facebookSwitch, twitterSwitch and smsSwitch
     * are among them.
     */
    public static boolean accountSwitch = true;
    public static boolean logEnabled = true;

    public static boolean googleSwitch = true;

    public static boolean googleGameSwitch;

    public static boolean facebookSwitch;

    public static boolean twitterSwitch = true;

    public static boolean smsSwitch = true;

    /**
     * guestMode and the order fields are rewritten by fetchConfig with these same values as
     * defaults; equal orders occur, since facebookOrder and amazonOrder both start at 3 and
     * googleGameOrder and twitterOrder both at 4.
     */
    public static int guestMode = 1;
    public static int accountOrder = 1;
    public static int googleOrder = 2;
    public static int facebookOrder = 3;
    public static int amazonOrder = 3;
    public static int googleGameOrder = 4;
    public static int twitterOrder = 4;
    public static int smsOrder = 5;
    public static int guestOrder = 6;
    public static boolean agreementShown;
    public static boolean configLoaded;
    public static boolean extraFlag;
    /** 服务器地区 */
    public static ServerRegion region = ServerRegion.Singapore;
    /** 是否已通过审核认证 (默认为已认证) */
    public static int isVerified = 1;
    /** 审核语言 */
    public static String auditLanguage;
    /** 是否启用 Qiyu 客服 */
    public static boolean qiyuSwitch = true;
    /** 是否启用 AiHelp 客服 */
    public static boolean aihelpSwitch;
    /** 是否启用工单系统 */
    public static boolean worksheetSwitch;
    /** 工单系统 URL */
    public static String worksheetUrl = null;
    /** 注销账号页面 URL (/user/info 的 disable_url) */
    public static String disableUrl = null;
    /** Line 开关 */
    public static boolean lineSwitch;
    public static String sessionToken = null;
    /** 用户协议 URL */
    public static String serviceUrl = null;
    /** 用户协议名称 */
    public static String serviceName = null;
    /** 隐私政策 URL */
    public static String privacyUrl = null;
    /** 隐私政策名称 */
    public static String privacyName = null;
    /** 商业法声明 URL（日本） */
    public static String commercialLawUrl = null;
    /** 商业法声明名称（日本） */
    public static String commercialLawName = null;
    /** 经济法声明 URL（日本） */
    public static String economicLawUrl = null;
    /** 经济法声明名称（日本） */
    public static String economicLawName = null;
    /**
     * guestSwitch, qiyuRobotId and qiyuRobotFirst also come from the config reply; qiyuRobotId
     * stays -1 when the reply has no qiyu_robotid.
     */
    public static boolean guestSwitch = true;
    public static int qiyuRobotId = -1;
    public static boolean qiyuRobotFirst = true;
    public static String appsflyerId = null;
    public static String channel = "googleplay";
    public static boolean pendingRequest = false;
    public static boolean forceUpdate = true;
    public static boolean cutoutEnabled = false;
    public static boolean featureEnabled = true;
    public static boolean debugFlag = false;
    public static boolean verboseFlag = false;
    public static String accessToken = null;
    public static String refreshToken = null;
    public static String idToken = null;
    public static String authToken = null;
    public static String extraData = null;
    /**
     * langVersion, langConst and langUrl are written by fetchLanguageConfig on a code-200,
     * status-true reply. If any of the three is empty, the translation cache is cleared instead of
     * loaded. langConst also forms both the cached-version preference key and the language file
     * name.
     */
    public static String langVersion = null;
    public static String langConst = null;
    public static String langUrl = null;
    /**
     * Stored from the same language reply as the three fields above, but not part of their
     * emptiness check.
     */
    public static String companyFlag = null;
    /** 初始化时先查询审核认证状态 (false: 直接显示隐私页) */
    public static boolean checkVerified = true;
    public static boolean initDone;
    public static String appLanguage = null;
    public static String autoLoginType = null;
    /** X-Device-Country */
    public static String deviceCountry = null;
    /**
     * Filled from the config key amazon_switch, not from a key matching the field name.
     */
    public static boolean amazonLoginEnabled = false;
    /** SDK 不显示自己的消息框 */
    public static boolean hideMsgBox = false;
    public static String lineGroupUrl = null;
    /**
     * Bind switches set by fetchConfig from the *_bind_switch keys and bind_gift_switch; its
     * defaults match these initial values.
     */
    public static boolean privirixBindSwitch = true;
    public static boolean googleBindSwitch = true;
    public static boolean facebookBindSwitch = false;
    public static boolean twitterBindSwitch = true;
    public static boolean phoneBindSwitch = true;
    public static boolean amazonBindSwitch = false;
    public static boolean bindGiftSwitch = false;

    /** 配置请求重试次数计数 */
    public static int retryCount = 0;

    /** 查询审核认证状态 */
    public static void checkVerified(final ResultCallback callback) {
        // Both connectivity checks run before any request. If either fails, the callback gets null
        // at once on the calling thread and nothing is sent.
        if (!CallbackDispatcher.isNetworkConnected(ActivityUtil.getAppContext())) {
            Log.e("SDKConfig", "getCheckVerified 网络未连接！！！");
            callback.onResult(null);
            return;
        }
        if (!CallbackDispatcher.hasInternetCapability(ActivityUtil.getAppContext())) {
            Log.e("SDKConfig", "getCheckVerified 网络不可用！！！");
            callback.onResult(null);
            return;
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        HttpCallback handler = new HttpCallback() {
            @Override
            public void onSuccess(String responseMessage) {
                Log.d("getCheckVerified", "msg = " + responseMessage);

                JSONObject data;
                // A reply with no body still counts as reaching the server: the callback gets a
                // non-null object, as it does below for a non-200 code or unparseable JSON. Only
                // onError and the connectivity checks produce null.
                if (responseMessage == null) {
                    if (callback != null) {
                        callback.onResult(new Object());
                    }
                    return;
                }

                try {
                    JSONObject respMsg = new JSONObject(responseMessage);
                    // getInt throws JSONException when code is missing or not numeric, which falls
                    // through to the non-null callback after the catch.
                    int code = respMsg.getInt("code");
                    if (code == 200) {
                        data = respMsg.getJSONObject("data");
                        // Only a code-200 reply with a data object updates the fields. A missing
                        // is_verified gives 1, and a missing audit_language leaves auditLanguage
                        // null. A 200 reply without data throws before either assignment.
                        AppConfig.isVerified = data.optInt("is_verified", 1);
                        AppConfig.auditLanguage = data.optString("audit_language", null);
                        if (callback != null) {
                            callback.onResult(new Object());
                        }
                        return;
                    }

                    if (callback != null) {
                        callback.onResult(new Object());
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onResult(new Object());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception exc) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        };

        // The %s in the URL is filled by buildRegionUrl; this request passes false as the last
        // argument, while fetchConfig, reportActivation, sendFcmTokenToServer and
        // fetchLineGroupUrl pass true.
        DebugLog httpUtil = new DebugLog();
        String url = "https://%s.novasdk.example/check/verified";
        url = CallbackDispatcher.buildRegionUrl(url);
        httpUtil.sendRequest(
                new String[]{url},
                headers,
                null,
                HttpClient.HttpMethod.GET,
                handler, false);
    }

    /** 拉取语言配置并加载本地缓存或远程下载的语言包 */
    public static void fetchLanguageConfig(final Activity activity,String curAppLanguage,final ResultCallback callback) {
        // activity supplies the context for the checks and for file paths later, so it must be
        // non-null; a failed check gives null synchronously, as in checkVerified.
        if (!CallbackDispatcher.isNetworkConnected(activity.getApplicationContext())) {
            Log.e("SDKConfig", "language_config 网络未连接！！！");
            callback.onResult(null);
            return;
        }
        if (!CallbackDispatcher.hasInternetCapability(activity.getApplicationContext())) {
            Log.e("SDKConfig", "language_config 网络不可用！！！");
            callback.onResult(null);
            return;
        }

        HashMap<String, String> headers = new HashMap<>();
        // The header uses the language passed in, so the pack requested follows curAppLanguage,
        // which may differ from AppLanguageUtils.getCurAppLanguage().
        headers.put("Accept-Language", curAppLanguage);
        HttpClient.HttpCallback handler = new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String responseMessage) {
                // A missing body still reports a non-null object and leaves the fields and
                // translation cache untouched.
                if (responseMessage == null) {
                    Log.e("SDKConfig", "language_config onSuccess method ： msg null");
                    if (callback != null) {
                        callback.onResult(new Object());
                    }
                    return;
                }

                try {
                    JSONObject respMsg = new JSONObject(responseMessage);
                    int code = respMsg.getInt("code");
                    // Two gates: code must be 200 and status true. Failing either still sends a
                    // non-null object to the callback, with the fields and cache left as they
                    // were.
                    if (code == 200) {
                        boolean status = respMsg.getBoolean("status");
                        if (!status) {
                            if (callback != null) {
                                callback.onResult(new Object());
                            }
                            return;
                        }

                        JSONObject data = respMsg.getJSONObject("data");
                        Log.d("SDKConfig", "language_config respData = " + data.toString());

                        langVersion = data.optString("lang_version", null);
                        langConst = data.optString("lang_const", null);
                        langUrl = data.optString("lang_url", null);
                        companyFlag = data.optString("company_flag", null);
                        // optString with a null fallback gives null for a missing key, and
                        // TextUtils.isEmpty treats null and empty alike. Any one empty value
                        // clears the translation cache, so strings from an earlier pack are not
                        // kept.
                        if(TextUtils.isEmpty(langUrl) ||TextUtils.isEmpty(langVersion) ||TextUtils.isEmpty(langConst)) {
                            LocalizationKeys.translationCache.clear();
                            if (callback != null) {
                                callback.onResult(new Object());
                            }
                            return;
                        }

                        Thread thread = null;
                        // The stored version is kept per langConst, under current_lang_version
                        // followed directly by langConst; for example langConst "en" reads the key
                        // current_lang_versionen.
                        String currentVersion = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.ProtocolCache", "current_lang_version" + langConst);
                        // A non-empty stored version equal to langVersion means the pack is read
                        // from disk. An empty stored version or any mismatch downloads it again
                        // from langUrl.
                        if (!TextUtils.isEmpty(currentVersion) && langVersion.equals(currentVersion)) {
                            // The worker reads langConst, langUrl and langVersion from the static
                            // fields when it runs, not when it is created.
                            thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The file name is the package name joined to langConst
                                        // with no separator; for example package app.demo and
                                        // langConst "en" give app.demoen.json.
                                        String fileName = activity.getApplicationContext().getPackageName() + langConst + ".json";
                                        String dirFile = "";
                                        // External app storage is used when it is mounted or built
                                        // in. If that test fails or getExternalFilesDir returns
                                        // null, dirFile stays empty and the internal files
                                        // directory is used.
                                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                                                || !Environment.isExternalStorageRemovable()) {
                                            File externalFilesDir = activity.getApplicationContext().getExternalFilesDir(null);
                                            if (externalFilesDir != null) {
                                                if (!externalFilesDir.exists()) {
                                                    externalFilesDir.mkdirs();
                                                }
                                                dirFile = externalFilesDir.getAbsolutePath();
                                            }
                                        }
                                        if (TextUtils.isEmpty(dirFile)) {
                                            dirFile = activity.getApplicationContext().getFilesDir().getAbsolutePath();
                                        }
                                        String filePath = dirFile + File.separator + fileName;

                                        File file = new File(filePath);
                                        // A missing file, or one that reads as empty, clears the
                                        // cache rather than keeping an older pack.
                                        if(file.exists() && !TextUtils.isEmpty(filePath)) {
                                            String jsonData = CallbackDispatcher.readFileLines(filePath);
                                            if(!TextUtils.isEmpty(jsonData)) {
                                                Log.d("SDKConfig", "language_config2 jsonData = " + jsonData);
                                                // A malformed file throws here, before the cache is
                                                // cleared, so the previous contents stay and the
                                                // catch only logs.
                                                JSONObject jsonObject = new JSONObject(jsonData);
                                                LocalizationKeys.translationCache.clear();
                                                // The cache is cleared just before filling, so keys
                                                // from a former pack vanish. Only keys listed in
                                                // LocalizationKeys.keys are copied; optString
                                                // returns an empty string for an absent key, so
                                                // absent or empty values are left out.
                                                for(String key : LocalizationKeys.keys) {
                                                    String value = jsonObject.optString(key);
                                                    if (!TextUtils.isEmpty(value)) {
                                                        Log.d("SDKConfig", "language_config2 json key = " + key +", value = "+value);
                                                        LocalizationKeys.translationCache.put(key,value);
                                                    }
                                                }
                                            }else{
                                                LocalizationKeys.translationCache.clear();
                                            }
                                        }else{
                                            LocalizationKeys.translationCache.clear();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Whatever happened above, the callback gets a non-null
                                    // object, and it runs on this worker thread rather than the
                                    // one that delivered the HTTP reply.
                                    if (callback != null) {
                                        callback.onResult(new Object());
                                    }
                                    return;
                                }
                            });

                        } else {
                            thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String fileName = activity.getApplicationContext().getPackageName() + langConst + ".json";
                                        // downloadFile chooses where the file goes. An empty
                                        // returned path clears the cache and leaves the stored
                                        // version unchanged, so the next call downloads again.
                                        String filePath = CallbackDispatcher.downloadFile(activity.getApplicationContext(), langUrl, fileName);
                                        if(!TextUtils.isEmpty(filePath)) {
                                            String jsonData = CallbackDispatcher.readFileLines(filePath);
                                            if(!TextUtils.isEmpty(jsonData)) {
                                                Log.d("SDKConfig", "language_config jsonData = " + jsonData);
                                                JSONObject jsonObject = new JSONObject(jsonData);
                                                LocalizationKeys.translationCache.clear();
                                                for(String key : LocalizationKeys.keys) {
                                                    String value = jsonObject.optString(key);
                                                    if (!TextUtils.isEmpty(value)) {
                                                        Log.d("SDKConfig", "language_config json key = " + key +", value = "+value);
                                                        LocalizationKeys.translationCache.put(key,value);
                                                    }
                                                }
                                                // The version is saved only after a non-empty file
                                                // was read and parsed. A failed or empty download
                                                // keeps the old stored version, so the next call
                                                // still sees a mismatch.
                                                CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.ProtocolCache", "current_lang_version" + langConst, langVersion);
                                            }else{
                                                LocalizationKeys.translationCache.clear();
                                            }
                                        }else{
                                            LocalizationKeys.translationCache.clear();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (callback != null) {
                                        callback.onResult(new Object());
                                    }
                                    return;
                                }
                            });
                        }
                        // One of the two branches always assigns thread. The HTTP handler returns
                        // at once, and the callback comes later from the worker.
                        thread.start();
                        return;
                    }
                    if (callback != null) {
                        callback.onResult(new Object());
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onResult(new Object());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception exc) {
                // Transport errors are the only path besides the connectivity checks that report
                // null.
                Log.e("SDKConfig", "language_config failed " + errorCode + " " + errorMessage);

                if (callback != null) {
                    callback.onResult(null);
                }
            }
        };

        DebugLog httpUtil = new DebugLog();
        String url = "https://%s.novasdk.example/v2/language/config";
        url = CallbackDispatcher.buildRegionUrl(url);
        httpUtil.sendRequest(
                new String[]{url},
                headers,
                null,
                HttpClient.HttpMethod.GET,
                handler, false);
    }



    /** 获取配置 */
    public static void fetchConfig(final ResultCallback callback) {
        // There is no connectivity check here. A network failure arrives through onError, where
        // timeouts and unknown hosts are retried.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        HttpCallback handler = new HttpCallback() {
            @Override
            public void onSuccess(String responseMessage) {
                // Here a missing body, status false or bad JSON all report null, the reverse of
                // checkVerified, which reports non-null for these.
                if (responseMessage == null) {
                    Log.e("SDKConfig", "fetch_config onSuccess method ： msg null");
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }

                try {
                    JSONObject respMsg = new JSONObject(responseMessage);
                    // Success is keyed on the boolean status, not on code as in the other
                    // endpoints; getBoolean throws when status is missing, ending in a null
                    // callback.
                    boolean status = respMsg.getBoolean("status");
                    if (status) {
                        JSONObject data = respMsg.getJSONObject("data");
                        Log.d("SDKConfig", "respData = " + data.toString());

                        // Every field below is assigned whether or not its key is present, and
                        // each fallback equals that field's initial value. A reply that omits a
                        // key therefore resets that setting to its start value rather than keeping
                        // an earlier one.
                        qiyuSwitch = data.optBoolean("qiyu_switch", true);
                        aihelpSwitch = data.optBoolean("aihelp_switch", false);
                        worksheetSwitch = data.optBoolean("worksheet_switch", false);
                        worksheetUrl = data.optString("worksheet_url", null);
                        guestSwitch = data.optBoolean("guest_switch", true);
                        qiyuRobotId = data.optInt("qiyu_robotid", -1);
                        data.optInt("qiyu_groupid", -1);
                        data.optInt("qiyu_staffid", -1);
                        qiyuRobotFirst = data.optBoolean("qiyu_robotfirst", true);
                        data.optInt("privacy_version", 0);
                        data.optInt("service_version", 0);
                        lineSwitch = data.optBoolean("line_switch", false);
                        // checkVerified also writes isVerified, so the value reflects whichever of
                        // the two replies was handled last.
                        isVerified = data.optInt("is_verified", 1);
                        accountSwitch = data.optBoolean("account_switch", true);
                        googleSwitch = data.optBoolean("google_switch", true);
                        googleGameSwitch = data.optBoolean("google_game_switch", false);
                        amazonLoginEnabled = data.optBoolean("amazon_switch", false);
                        facebookSwitch = data.optBoolean("facebook_switch", false);
                        twitterSwitch = data.optBoolean("twitter_switch", true);
                        smsSwitch = data.optBoolean("sms_switch", true);
                        privirixBindSwitch = data.optBoolean("privirix_bind_switch", true);
                        googleBindSwitch = data.optBoolean("google_bind_switch", true);
                        facebookBindSwitch = data.optBoolean("facebook_bind_switch", false);
                        twitterBindSwitch = data.optBoolean("twitter_bind_switch", true);
                        phoneBindSwitch = data.optBoolean("phone_bind_switch", true);
                        amazonBindSwitch = data.optBoolean("amazon_bind_switch", false);
                        bindGiftSwitch = data.optBoolean("bind_gift_switch", false);
                        // The login chooser's order (smaller first) and the guest mode (0 hidden,
                        // 2 guest auto login).
                        accountOrder = data.optInt("account_order", 1);
                        googleOrder = data.optInt("google_order", 2);
                        googleGameOrder = data.optInt("google_game_order", 4);
                        amazonOrder = data.optInt("amazon_order", 3);
                        facebookOrder = data.optInt("facebook_order", 3);
                        twitterOrder = data.optInt("twitter_order", 4);
                        smsOrder = data.optInt("sms_order", 5);
                        guestOrder = data.optInt("guest_order", 6);
                        guestMode = data.optInt("guest_mode", 1);
                        returnFlag(true);
                        // A successful reply clears the shared timeout counter, so a later call
                        // again gets up to three attempts.
                        retryCount = 0;

                        if (callback != null) {
                            callback.onResult(new Object());
                        }
                        return;
                    }

                    // On status false the callback gets null before the server's message is shown;
                    // openMsgBox is passed status, which is false here.
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    ActivityUtil.openMsgBox(respMsg.optString("message"), status);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception exc) {
                // Only TimeoutException, SocketTimeoutException and UnknownHostException are
                // retried. The count lives in the static retryCount, which all fetchConfig calls
                // share.
                if (exc instanceof TimeoutException ||
                        exc instanceof SocketTimeoutException ||
                        exc instanceof UnknownHostException) {
                    retryCount++;
                    // Trace: the first and second such errors raise retryCount to 1 and 2 and call
                    // fetchConfig again with the same callback. The third raises it to 3, resets
                    // it to 0 and reports null, so at most three requests go out.
                    if (retryCount >= 3) {
                        retryCount = 0;
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }

                    fetchConfig(callback);
                    return;
                }

                // Any other error reports null at once without retrying.
                Log.e("SDKConfig", "fetch_config failed " + errorCode + " " + errorMessage);

                if (callback != null) {
                    callback.onResult(null);
                }
            }
        };

        DebugLog httpUtil = new DebugLog();
        String url = "https://%s.novasdk.example/config";
        url = CallbackDispatcher.buildRegionUrl(url);
        httpUtil.sendRequest(
                new String[]{url},
                headers,
                null,
                HttpClient.HttpMethod.GET,
                handler, true);
    }

    /** 上报激活数据 */
    public static void reportActivation(final Runnable onDone, final int retries) {
        // Once a device_id is cached, activation is never sent again; the cached id is loaded
        // into DeviceInfo. onDone is not run on this path.
        String cached = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.ActivationCache", "device_id");
        if (!TextUtils.isEmpty(cached)) {
            DeviceInfo.instance.uuid = cached;
            return;
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        // There is no ResultCallback here: failures are only logged, and onDone runs only after a
        // successful reply has been stored.
        HttpCallback handler = new HttpCallback() {
            @Override
            public void onSuccess(String responseMessage) {
                if (responseMessage == null) {
                    Log.e("SDKConfig", "reportActivateData onSuccess method ： msg null");
                    return;
                }

                try {
                    JSONObject respMsg = new JSONObject(responseMessage);
                    // status must be true. A false status logs the server message and returns
                    // without onDone, leaving no device_id cached, so a later call sends
                    // activation again.
                    boolean status = respMsg.getBoolean("status");
                    if (status) {
                        JSONObject data = respMsg.getJSONObject("data");
                        String uuid = data.optString("device_id", null);

                        DeviceInfo info = DeviceInfo.instance;
                        // The uuid write is synchronized on the DeviceInfo instance. When
                        // device_id is absent, optString gives null, and that null is what gets
                        // assigned and passed to saveSecurePref.
                        synchronized (info) {
                            info.uuid = uuid;
                        }
                        // Once saved, every later reportActivation call takes the cached early
                        // return at the top.
                        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.ActivationCache", "device_id", uuid);
                        AppConfig.returnValue(true);

                        if (onDone != null) {
                            onDone.run();
                        }
                        return;
                    }

                    String message = respMsg.getString("message");
                    Log.i("SDKConfig", "reportActivateData onSuccess respMsg : " + message);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception exc) {
                // retries is the total number of attempts: with retries 3, failures lead to calls
                // with 2 and then 1, and the third network failure only logs. Retries of 1 or less
                // allow a single attempt, and non-network errors never retry.
                int retryIndex = retries;
                if ((exc instanceof TimeoutException ||
                        exc instanceof SocketTimeoutException ||
                        exc instanceof UnknownHostException) &&
                        --retryIndex > 0) {
                    reportActivation(onDone, retryIndex);
                    return;
                }

                Log.e("SDKConfig", "reportActivateData failed " + errorCode + " " + errorMessage);
            }
        };

        DebugLog httpUtil = new DebugLog();
        String url = "https://%s.novasdk.example/activation";
        url = CallbackDispatcher.buildRegionUrl(url);
        httpUtil.sendRequest(
                new String[]{url},
                headers,
                null,
                HttpClient.HttpMethod.POST,
                handler, true);
    }

    /** 发送 FCM Token 到服务器 */
    public static void sendFcmTokenToServer(final String token, final ResultCallback callback, final int retries) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        // The token travels as the single POST parameter named token.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        HttpCallback handler = new HttpCallback() {
            @Override
            public void onSuccess(String responseMessage) {
                if (responseMessage == null) {
                    Log.e("SDKConfig", "sendFirebaseFcmTokenToServer onSuccess： msg null");
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }

                try {
                    JSONObject respMsg = new JSONObject(responseMessage);
                    int code = respMsg.getInt("code");
                    // Success here is code 200. Any other code, a null body or bad JSON reports
                    // null.
                    if (code == 200) {
                        if (callback != null) {
                            callback.onResult(new Object());
                        }
                        Log.i("SDKConfig", "sendFirebaseFcmTokenToServer onSuccess");
                        return;
                    }

                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception exc) {
                // Every error is retried, not only network ones. With retries 3 the handler calls
                // again with 2 and then 1, and the third failure logs and reports null; values of
                // 1 or less mean no retry.
                int retryIndex = retries - 1;
                if (retryIndex > 0) {
                    sendFcmTokenToServer(token, callback, retryIndex);
                    return;
                }

                Log.e("SDKConfig", "sendFirebaseFcmTokenToServer failed " + errorCode + " " + errorMessage);

                if (callback != null) {
                    callback.onResult(null);
                }
            }
        };

        DebugLog httpUtil = new DebugLog();
        String url = "https://%s.novasdk.example/message/push/token";
        url = CallbackDispatcher.buildRegionUrl(url);
        httpUtil.sendRequest(
                new String[]{url},
                headers,
                params,
                HttpClient.HttpMethod.POST,
                handler, true);
    }

    /** 原样返回传入的布尔值 */
    public static boolean returnValue(boolean value) {
        return value;
    }

    /** 服务器地区枚举 */
    public enum ServerRegion {
        /** 未指定 */
        None,
        /** 新加坡 */
        Singapore,
    }

    /** 原样返回传入的布尔值 */
    public static boolean returnFlag(boolean value) {
        return value;
    }

    /** 根据当前语言设置用户协议 URL */
    public static void setAgreementUrlsByLanguage() {
        // currentLang must be non-null, since both equals on it and a String switch throw
        // NullPointerException on null. Matching is exact and case-sensitive, so en-AU falls to
        // the default branch.
        String currentLang = AppLanguageUtils.getCurAppLanguage();
        // Only the resource value "3" selects this edition; any other value uses the per-language
        // switch below.
        boolean isEnAuEdition = "3".equals(ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition"));
        // In this edition every language gets the same two URLs and only zh-cn gets different
        // names; the four law fields are always cleared.
        if (isEnAuEdition) {
            if (currentLang.equals("en-au")) {
                serviceUrl = "https://law.orbit.example/en-au/terms_of_service.html";
                serviceName = "End User License Agreement (EULA)";
                privacyUrl = "https://law.orbit.example/en-au/privacy_policy.html";
                privacyName = "Privacy Policy";
            } else if (currentLang.equals("zh-cn")) {
                serviceUrl = "https://law.orbit.example/en-au/terms_of_service.html";
                serviceName = "《Orbit用户条款》";
                privacyUrl = "https://law.orbit.example/en-au/privacy_policy.html";
                privacyName = "《Orbit隐私政策》";
            } else {
                serviceUrl = "https://law.orbit.example/en-au/terms_of_service.html";
                serviceName = "End User License Agreement (EULA)";
                privacyUrl = "https://law.orbit.example/en-au/privacy_policy.html";
                privacyName = "Privacy Policy";
            }
            commercialLawUrl = null;
            commercialLawName = null;
            economicLawUrl = null;
            economicLawName = null;
            return;
        }

        // Each case sets the service and privacy fields. Only ja-jp also sets the commercial and
        // economic law fields, and it returns early, skipping the clearing after the switch. For
        // example, moving from ja-jp to it-it breaks out and then nulls the four law fields,
        // removing the Japanese notices.
        switch (currentLang) {
            case "it-it":
                serviceUrl = "https://law.nova.example/it-it/service_agreement.html";
                serviceName = "Contratto di Licenza con l'Utente Finale";
                privacyUrl = "https://law.nova.example/it-it/privacy_policy.html";
                privacyName = "Politica sulla Privacy";
                break;
            case "ja-jp":
                serviceUrl = "https://law.nova.example/ja-jp/service_agreement.html";
                serviceName = "「利用規約」";
                privacyUrl = "https://law.nova.example/ja-jp/privacy_policy.html";
                privacyName = "「プライバシーポリシー」";
                commercialLawUrl = "https://law.nova.example/ja-jp/commercial_law.html";
                commercialLawName = "「特定商取引法に基づく表示」";
                economicLawUrl = "https://law.nova.example/ja-jp/economic_law.html";
                economicLawName = "「資金決済法に基づく表示」";
                return;
            case "ko-kr":
                serviceUrl = "https://law.nova.example/ko-kr/service_agreement.html";
                serviceName = "End User License Agreement (EULA)";
                privacyUrl = "https://law.nova.example/ko-kr/privacy_policy.html";
                privacyName = "Privacy Policy";
                break;
            case "th-th":
                serviceUrl = "https://law.nova.example/th-th/service_agreement.html";
                serviceName = "End User License Agreement (EULA)";
                privacyUrl = "https://law.nova.example/th-th/privacy_policy.html";
                privacyName = "Privacy Policy";
                break;
            case "zh-tw":
                serviceUrl = "https://law.nova.example/zh-tw/service_agreement.html";
                serviceName = "《遊戲服務條款》";
                privacyUrl = "https://law.nova.example/zh-tw/privacy_policy.html";
                privacyName = "《遊戲隱私協議》";
                break;
            case "vi-vn":
                serviceUrl = "https://law.nova.example/vi-vn/service_agreement.html";
                // Each triple-backslash-quote escape in these literals yields a backslash followed
                // by a double quote, so the stored names contain literal backslashes.
                serviceName = "\\\"Thỏa thuận dịch vụ người dùng\\\"";
                privacyUrl = "https://law.nova.example/vi-vn/privacy_policy.html";
                privacyName = "\\\"Chính sách bảo mật\\\"";
                break;
            case "id-id":
                serviceUrl = "https://law.nova.example/id-id/service_agreement.html";
                serviceName = "End User License Agreement (EULA)";
                privacyUrl = "https://law.nova.example/id-id/privacy_policy.html";
                privacyName = "Privacy Policy";
                break;
            case "de-de":
                serviceUrl = "https://law.nova.example/de-de/service_agreement.html";
                serviceName = "Endbenutzer-Lizenzvertrag";
                privacyUrl = "https://law.nova.example/de-de/privacy_policy.html";
                privacyName = "Datenschutzrichtlinie";
                break;
            case "es-es":
                serviceUrl = "https://law.nova.example/es-es/service_agreement.html";
                serviceName = "Acuerdo de licencia de usuario final";
                privacyUrl = "https://law.nova.example/es-es/privacy_policy.html";
                privacyName = "Política de privacidad";
                break;
            case "fr-fr":
                serviceUrl = "https://law.nova.example/fr-fr/service_agreement.html";
                serviceName = "Conditions générales d'utilisation";
                privacyUrl = "https://law.nova.example/fr-fr/privacy_policy.html";
                privacyName = "Politique de confidentialité";
                break;
            case "zh-cn":
                serviceUrl = "https://law.nova.example/zh-cn/service_agreement.html";
                serviceName = "《Nova用户条款》";
                privacyUrl = "https://law.nova.example/zh-cn/privacy_policy.html";
                privacyName = "《Nova隐私政策》";
                break;
            case "pt-pt":
                serviceUrl = "https://law.nova.example/pt-pt/service_agreement.html";
                serviceName = "Contrato de licença do usuário fina";
                privacyUrl = "https://law.nova.example/pt-pt/privacy_policy.html";
                privacyName = "Política de privacidade";
                break;
            // Outside the special edition, en-au also uses the edition's URLs and English names.
            case "en-au":
                serviceUrl = "https://law.orbit.example/en-au/terms_of_service.html";
                serviceName = "End User License Agreement (EULA)";
                privacyUrl = "https://law.orbit.example/en-au/privacy_policy.html";
                privacyName = "Privacy Policy";
                break;
            // Any language not listed, en-us included, uses the en-us pages.
            default:
                serviceUrl = "https://law.nova.example/en-us/service_agreement.html";
                serviceName = "End User License Agreement (EULA)";
                privacyUrl = "https://law.nova.example/en-us/privacy_policy.html";
                privacyName = "Privacy Policy";
                break;
        }
        commercialLawUrl = null;
        commercialLawName = null;
        economicLawUrl = null;
        economicLawName = null;
    }

    /** 从服务器拉取用户协议 URL 列表 */
    public static void fetchAgreementUrls(final ResultCallback callback) {
        // Results go to secure preferences under this group, not to the static fields.
        final String cacheGroup = "com.privirix.qcabroadsdk.AgreementUrlCache";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        HttpCallback handler = new HttpCallback() {
            @Override
            public void onSuccess(String responseMessage) {
                Log.d("getPrivacyUrl", "msg = " + responseMessage);
                if (responseMessage == null) {
                    Log.e("SDKConfig", "getPrivacyUrl onSuccess method ： msg null");
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }

                try {
                    JSONObject respMsg = new JSONObject(responseMessage);
                    int code = respMsg.getInt("code");
                    // Non-200 codes, a null body and bad JSON report null and leave the stored
                    // entries untouched.
                    if (code != 200) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }

                    JSONObject data = respMsg.getJSONObject("data");
                    Log.d("getPrivacyUrl", "respData = " + data.toString());

                    // These locals shadow the static fields of the same names, so the static
                    // agreement fields set by setAgreementUrlsByLanguage stay as they are; only
                    // the preference entries change.
                    String serviceUrl = ActivityUtil.optString(data, "service_url");
                    String serviceName = ActivityUtil.optString(data, "service_name");
                    String privacyUrl = ActivityUtil.optString(data, "privacy_url");
                    String privacyName = ActivityUtil.optString(data, "privacy_name");
                    String commercialLawUrl = ActivityUtil.optString(data, "commercial_law_url");
                    String commercialLawName = ActivityUtil.optString(data, "commercial_law_name");
                    String economicLawUrl = ActivityUtil.optString(data, "economic_law_url");
                    String economicLawName = ActivityUtil.optString(data, "economic_law_name");

                    // All eight entries are written on every code-200 reply, so a key the reply
                    // lacks replaces the earlier cached value with whatever ActivityUtil.optString
                    // returns for it. The law pairs use keys ending in _law and _name, not _url.
                    CallbackDispatcher.saveSecurePref(cacheGroup, "agreement_service_url", serviceUrl);
                    CallbackDispatcher.saveSecurePref(cacheGroup, "agreement_service_name", serviceName);
                    CallbackDispatcher.saveSecurePref(cacheGroup, "agreement_privacy_url", privacyUrl);
                    CallbackDispatcher.saveSecurePref(cacheGroup, "agreement_privacy_name", privacyName);
                    CallbackDispatcher.saveSecurePref(cacheGroup, "agreement_commercial_law", commercialLawUrl);
                    CallbackDispatcher.saveSecurePref(cacheGroup, "agreement_commercial_name", commercialLawName);
                    CallbackDispatcher.saveSecurePref(cacheGroup, "agreement_economic_law", economicLawUrl);
                    CallbackDispatcher.saveSecurePref(cacheGroup, "agreement_economic_name", economicLawName);

                    if (callback != null) {
                        callback.onResult(new Object());
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception exc) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        };

        DebugLog httpUtil = new DebugLog();
        String url = "https://%s.novasdk.example/v2/game/agreement";
        url = CallbackDispatcher.buildRegionUrl(url);
        httpUtil.sendRequest(
                new String[]{url},
                headers,
                null,
                HttpClient.HttpMethod.GET,
                handler, false);
    }

    /** 获取 LINE 群组 URL (结果由 LineGroupUrlCallback 写入 lineGroupUrl) */
    public static void fetchLineGroupUrl(final ResultCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        // The Authorization header carries whatever token AccountManager.INSTANCE holds at call
        // time; there is no connectivity check before sending.
        headers.put("Authorization", "Bearer " + AccountManager.INSTANCE.getToken());
        headers.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());

        DebugLog httpUtil = new DebugLog();
        String url = "https://%s.novasdk.example/line/group";
        url = CallbackDispatcher.buildRegionUrl(url);
        // No handler is built here; the reply goes to a LineGroupUrlCallback constructed around
        // the caller's callback.
        httpUtil.sendRequest(
                new String[]{url},
                headers,
                null,
                HttpClient.HttpMethod.GET,
                new LineGroupUrlCallback(callback), true);
    }
}
