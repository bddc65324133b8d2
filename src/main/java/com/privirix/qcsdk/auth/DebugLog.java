/*
 * Sends AES-encrypted, form-encoded HTTP requests and error reports tagged with app, device and
 * network headers, and decrypts responses through the shared decryptor. reportError is static: it
 * builds a message from the error text and the current login session, encrypts it with
 * encryptParams and posts it to a region-specific error endpoint. On repeated timeouts or any
 * other failure it passes the message to LogReporter. An instance serves sendRequest, which stores
 * a url array in the instance and takes addresses from it through the synchronized nextUrl, so
 * urls and urlIndex form the state shared between them.
 */
package com.privirix.qcsdk.auth;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.HttpReqFailCb;
import com.privirix.qcsdk.util.NetSec;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeoutException;

public class DebugLog {
    public static HttpReqFailCb failCb;
    /**
     * Candidate request addresses, replaced by each sendRequest call; urlIndex is the position of
     * the next one nextUrl hands out.
     */
    public String[] urls = null;
    public int urlIndex = 0;

    /**
     * Shared response decoder for every request sent here: it returns null, without trying to
     * decrypt, when the body is null or its length is not a multiple of four, and also when
     * decryption throws.
     */
    public static final HttpClient.ResponseDecoder decryptor = new HttpClient.ResponseDecoder() {
        @Override
        public String decode(String s) {
            String result = null;
            // Masking with 3 keeps the two low bits, so a length of 16 passes and a length of 18
            // is skipped.
            if (s != null && (s.length() & 3) == 0) {
                try {
                    result = NetSec.decryptNetAES256CBC(s, NetSec.key, NetSec.iv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    };

    /**
     * Builds the report before any network work, so the body, url and headers captured by the
     * callback below are identical on every retry.
     */
    public static void reportError(final String errorContent) {
        long currentTime = System.currentTimeMillis();
        // With SDK_INT 33 the message starts "Android33 SDK3.8.4 " followed by the error text and
        // the same instant as epoch milliseconds and as GMT+8 time.
        String androidInfo = "Android" + Build.VERSION.SDK_INT + " SDK3.8.4 " + errorContent + " , timestamp：" + currentTime + " GMT8Time：" + ActivityUtil.getGMT8Time(currentTime) + " , ";

        AccountManager session = AccountManager.INSTANCE;
        androidInfo += session.toJson(session.loginInfo).toString();
        // Kept as a final copy because the anonymous callback needs it after this method returns,
        // to queue or write the report when sending fails.
        final String reportContent = androidInfo;

        Log.d("HttpUtil", "reportError - " + errorContent);

        Map<String, Object> params = new HashMap<>();
        params.put("message", androidInfo);

        String url = CallbackDispatcher.buildRegionUrl("https://%s.privirix.com/error");
        // The whole message travels as one encrypted form field built by encryptParams, not as
        // readable parameters.
        String content = encryptParams(params);

        // 构建请求头
        Map<String, String> headers = new HashMap<>();
        String networkType = DeviceInfo.getNetworkType(ActivityUtil.getAppContext());

        headers.put("X-Env-Mode", ActivityUtil.isDebuggable(ActivityUtil.getAppContext()) ? "debug" : "release");
        headers.put("X-Game-Id", ActivityUtil.getQcGameID());
        headers.put("X-Game-Version", "" + ActivityUtil.getVersionCode(ActivityUtil.getAppContext()));
        headers.put("X-Game-Package", ActivityUtil.getAppPackageName());
        headers.put("X-Game-Sign", CryptoUtil.getSigningCertMd5(ActivityUtil.getAppContext()));
        headers.put("X-Sdk-Version", "3.8.4");
        headers.put("X-Device-Os", "android " + Build.VERSION.RELEASE);
        String advertisingId;
        // The advertising id is read under the DeviceInfo class lock, and the header is added only
        // when that value is non-empty.
        synchronized (DeviceInfo.class) {
            advertisingId = DeviceInfo.advertisingId;
        }
        if (!TextUtils.isEmpty(advertisingId)) {
            synchronized (DeviceInfo.class) {
                advertisingId = DeviceInfo.advertisingId;
            }
            headers.put("X-Device-Gaid", advertisingId);
        }
        headers.put("X-Device-AndroidId", DeviceInfo.getUniqueId(ActivityUtil.getAppContext()));
        if (!TextUtils.isEmpty(AppConfig.appsflyerId)) {
            headers.put("X-Appsflyer-Id", AppConfig.appsflyerId);
        }
        if (!TextUtils.isEmpty(Build.MODEL)) {
            headers.put("X-Device-Terminal", Base64Encoder.encode(Build.MODEL));
        }
        if (!TextUtils.isEmpty(Build.BRAND)) {
            headers.put("X-Device-Brand", Base64Encoder.encode(Build.BRAND));
        }
        if (!TextUtils.isEmpty(DeviceInfo.simInfo)) {
            headers.put("X-Net-Operators", Base64Encoder.encode(DeviceInfo.simInfo));
        }
        if (!TextUtils.isEmpty(networkType)) {
            headers.put("X-Net-Type", networkType);
        }
        DeviceInfo deviceInfo = DeviceInfo.instance;
        String deviceId;
        // The device uuid is read while holding the DeviceInfo instance's own monitor, a separate
        // lock from the class lock used for the advertising id.
        synchronized (deviceInfo) {
            deviceId = deviceInfo.uuid;
        }
        if (!TextUtils.isEmpty(deviceId)) {
            headers.put("X-Device-Id", deviceId);
        }

        // 发送请求
        HttpClient.requestAsync(url, headers, content, HttpClient.HttpMethod.POST, decryptor, null, new HttpClient.HttpCallback() {
            // Lives in the callback object, and the retry below passes the same object back as its
            // callback, so the count carries across attempts: 3 becomes 2 and retries, 2 becomes 1
            // and retries, 1 becomes 0 and stops, giving at most three attempts.
            private int retryCount = 3;

            @Override
            public void onSuccess(String result) {
                Log.d("HttpUtil", "Report msg: " + result);
            }

            @Override
            public void onError(int errorCode, String message, Exception e) {
                Log.i("HttpUtil", "Report error respCode: " + errorCode + " message: " + message + " Exception: " + e.getLocalizedMessage());

                // Only timeouts are retried; any other failure, or a timeout once the count is
                // used up, goes straight to LogReporter.
                if ((e instanceof TimeoutException || e instanceof SocketTimeoutException) && --retryCount > 0) {
                    // 重试
                    HttpClient.requestAsync(url, headers, content, HttpClient.HttpMethod.POST, decryptor, null, this);
                    Log.i("HttpUtil", "Report error time out " + retryCount + " " + message);
                } else {
                    // 记录错误
                    if (LogReporter.instance == null) {
                        synchronized (LogReporter.class) {
                            if (LogReporter.instance == null) {
                                LogReporter.instance = new LogReporter();
                            }
                        }
                    }
                    LogReporter reporter = LogReporter.instance;
                    // With a connected and validated network, the content is held in memory for
                    // the upload timer rather than handed to the writer thread.
                    if (CallbackDispatcher.isNetworkConnected(ActivityUtil.getAppContext()) && CallbackDispatcher.hasInternetCapability(ActivityUtil.getAppContext())) {
                        // 暂存到待写列表
                        if (!TextUtils.isEmpty(reportContent)) {
                            List<String> pending = LogReporter.pendingLogs;
                            // The same report text is added only once, and nothing is kept when
                            // the shared list has not been created.
                            if (pending != null && !pending.contains(reportContent)) {
                                pending.add(reportContent);
                            }
                        }
                    } else {
                        // 交给线程池写入
                        LogWriteTask task = new LogWriteTask(reporter, reportContent);
                        ThreadPoolExecutor executor = reporter.uploadExecutor;
                        if (executor != null) {
                            executor.execute(task);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null for null params. Otherwise it joins the params into a query, encrypts that
     * string and wraps the result as the single field "i" in a second query. If encryption throws,
     * "i" is still sent, with a null value.
     */
    public static String encryptParams(Map<String, Object> params) {
        if (params == null) return null;

        String paramString = HttpClient.buildQuery(params, false);
        String encrypted = null;
        try {
            encrypted = NetSec.encryptNetAES256CBC(paramString, NetSec.key, NetSec.iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> encryptedParams = new HashMap<>();
        encryptedParams.put("i", encrypted);
        return HttpClient.buildQuery(encryptedParams, true);
    }

    /**
     * Copies the caller's headers, forces form content type and adds game and environment headers.
     * When addSessionHeaders is set it also adds device, carrier and channel headers; otherwise
     * the OS header is just "android". It then starts one async request to the next url from
     * nextUrl.
     */
    public void sendRequest(String[] urls, Map<String, String> headers, Map<String, Object> content,
                            final HttpClient.HttpMethod method, final HttpClient.HttpCallback callback, boolean addSessionHeaders) {
        // urlIndex keeps its current value here, so the url used is the one at that index in the
        // new array.
        this.urls = urls;
        Map<String, String> originalHeaders = new HashMap<>();
        if (headers != null) {
            for (String key : headers.keySet()) {
                originalHeaders.put(key, headers.get(key));
            }
        }
        originalHeaders.put("Content-Type", "application/x-www-form-urlencoded");
        boolean isDebug = ActivityUtil.isDebuggable(ActivityUtil.getAppContext());
        if (isDebug) {
            Log.d("HttpWrapper", "HttpUtil content:" + (content == null ? null : content.toString()));
        }
        String url = nextUrl();
        // When no url is left the method returns without sending and without calling the callback.
        if (url == null) {
            return;
        }
        String encryptedContent = encryptParams(content);
        Map<String, String> modifiedHeaders = new HashMap<>();
        for (String key : originalHeaders.keySet()) {
            modifiedHeaders.put(key, originalHeaders.get(key));
        }
        modifiedHeaders.put("X-Game-Id", ActivityUtil.getQcGameID());
        modifiedHeaders.put("X-Game-Version", "" + ActivityUtil.getVersionCode(ActivityUtil.getAppContext()));
        modifiedHeaders.put("X-Game-Package", ActivityUtil.getAppPackageName());
        isDebug = ActivityUtil.isDebuggable(ActivityUtil.getAppContext());
        modifiedHeaders.put("X-Env-Mode", isDebug ? "debug" : "release");
        if (addSessionHeaders) {
            // SIM info is refreshed here before the X-Net-Operators header reads it; reportError
            // uses whatever value is already stored.
            DeviceInfo.updateSimInfo(ActivityUtil.getAppContext());
            String networkType = DeviceInfo.getNetworkType(ActivityUtil.getAppContext());

            modifiedHeaders.put("X-Game-Sign", CryptoUtil.getSigningCertMd5(ActivityUtil.getAppContext()));
            modifiedHeaders.put("X-Sdk-Version", "3.8.4");
            modifiedHeaders.put("X-Device-Os", "android " + Build.VERSION.RELEASE);
            String advertisingId;
            synchronized (DeviceInfo.class) {
                advertisingId = DeviceInfo.advertisingId;
            }
            if (advertisingId != null) {
                synchronized (DeviceInfo.class) {
                    advertisingId = DeviceInfo.advertisingId;
                }
                modifiedHeaders.put("X-Device-Gaid", advertisingId);
            }
            modifiedHeaders.put("X-Device-AndroidId", DeviceInfo.getUniqueId(ActivityUtil.getAppContext()));
            if (AppConfig.appsflyerId != null) {
                modifiedHeaders.put("X-Appsflyer-Id", AppConfig.appsflyerId);
            }
            if (!TextUtils.isEmpty(Build.MODEL)) {
                modifiedHeaders.put("X-Device-Terminal", Base64Encoder.encode(Build.MODEL));
            }
            if (!TextUtils.isEmpty(Build.BRAND)) {
                modifiedHeaders.put("X-Device-Brand", Base64Encoder.encode(Build.BRAND));
            }
            if (!TextUtils.isEmpty(DeviceInfo.simInfo)) {
                modifiedHeaders.put("X-Net-Operators", Base64Encoder.encode(DeviceInfo.simInfo));
            }
            if (!TextUtils.isEmpty(networkType)) {
                modifiedHeaders.put("X-Net-Type", networkType);
            }
            DeviceInfo deviceInfo = DeviceInfo.instance;
            String deviceId;
            synchronized (deviceInfo) {
                deviceId = deviceInfo.uuid;
            }
            if (!TextUtils.isEmpty(deviceId)) {
                modifiedHeaders.put("X-Device-Id", deviceId);
            }
            modifiedHeaders.put("X-Source", AppConfig.channel);
            if (!TextUtils.isEmpty(AppConfig.deviceCountry)) {
                modifiedHeaders.put("X-Device-Country", AppConfig.deviceCountry);
            }
        } else {
            modifiedHeaders.put("X-Device-Os", "android");
        }
        if (isDebug) {
            Log.d("HttpWrapper", url + " , HttpUtil modHeader:" + modifiedHeaders.toString());
            Log.d("HttpWrapper", "加密后的content:" + encryptedContent);
        }
        // HttpWrapper receives this instance together with the url, headers, encrypted body,
        // method and caller callback of this attempt.
        HttpClient.requestAsync(url, modifiedHeaders, encryptedContent, method, decryptor, HttpClient.noopCallback, new HttpWrapper(this, isDebug, url, callback, modifiedHeaders, encryptedContent, method));
    }

    /**
     * Synchronized so concurrent callers each get a different entry. With two urls, calls return
     * urls[0], then urls[1], then null, because 2 - 1 < 2.
     */
    public final synchronized String nextUrl() {
        if (urls == null || urls.length - 1 < urlIndex) return null;
        String nextUrl = urls[urlIndex];
        urlIndex++;
        return nextUrl;
    }
}
