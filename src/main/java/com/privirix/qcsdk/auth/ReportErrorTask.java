/*
 * Sends one error message as an encrypted POST to the regional error-reporting endpoint. The
 * headers describe the game, the SDK build and the device, and optional ones are added only when
 * their value is non-empty. When the request returns a non-null result, the message is removed
 * from LogReporter.pendingLogs, so a message whose report fails stays pending.
 */
package com.privirix.qcsdk.auth;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.util.ActivityUtil;

import java.util.HashMap;

public class ReportErrorTask implements Runnable {
    public final String message;

    public ReportErrorTask(LogReporter owner, String message) {
        this.message = message;
    }

    @Override
    public void run() {
        final String msg = message;
        // Captures msg so the removal matches the exact string that was sent; a null result leaves
        // it queued.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    LogReporter.pendingLogs.remove(msg);
                }
            }
        };

        Log.d("HttpUtil", "reportError2 - " + msg);
        HashMap<String, Object> params = new HashMap<>();
        params.put("message", msg);

        // The host template and its %s placeholder go to buildRegionUrl, which produces the target
        // URL.
        String reportDomain = CallbackDispatcher.buildRegionUrl("https://%s.sdk-service.example/error");

        // The body is the encrypted parameter map. The response is passed through
        // DebugLog.decryptor.
        String postData = DebugLog.encryptParams(params);

        HashMap<String, String> headers = new HashMap<>();
        String networkType = DeviceInfo.getNetworkType(ActivityUtil.getAppContext());
        // Env mode reflects whether the host app is debuggable.
        headers.put("X-Env-Mode", ActivityUtil.isDebuggable(ActivityUtil.getAppContext())
                ? "debug" : "release");
        headers.put("X-Game-Id", ActivityUtil.getQcGameID());
        // Carries the app's version code, made into a string by concatenation.
        headers.put("X-Game-Version", "" + ActivityUtil
                .getVersionCode(ActivityUtil.getAppContext()));
        headers.put("X-Game-Package", ActivityUtil.getAppPackageName());
        headers.put("X-Game-Sign", CryptoUtil.getSigningCertMd5(ActivityUtil.getAppContext()));
        headers.put("X-Sdk-Version", "3.8.4");
        headers.put("X-Device-Os", "android " + Build.VERSION.RELEASE);
        String _gaid;
        // advertisingId is read under the DeviceInfo class lock, and the header is sent only when
        // a non-empty id is stored.
        synchronized (DeviceInfo.class) {
            _gaid = DeviceInfo.advertisingId;
        }
        if (!TextUtils.isEmpty(_gaid)) {
            String _currentGaid;
            synchronized (DeviceInfo.class) {
                _currentGaid = DeviceInfo.advertisingId;
            }
            headers.put("X-Device-Gaid", _currentGaid);
        }
        String _aid = DeviceInfo.getUniqueId(ActivityUtil.getAppContext());
        headers.put("X-Device-AndroidId", _aid);
        String _appsflyId = AppConfig.appsflyerId;
        if (!TextUtils.isEmpty(_appsflyId)) {
            headers.put("X-Appsflyer-Id", _appsflyId);
        }
        String _model = Build.MODEL;
        if (!TextUtils.isEmpty(_model)) {
            // Model, brand and operator text are Base64 encoded with the platform default charset;
            // for example, a 5-byte model becomes 8 characters ending in one '='.
            String _xModel = Base64Encoder.encode(_model);
            headers.put("X-Device-Terminal", _xModel);
        }
        String _brand = Build.BRAND;
        if (!TextUtils.isEmpty(_brand)) {
            String _xBrand = Base64Encoder.encode(_brand);
            headers.put("X-Device-Brand", _xBrand);
        }
        String _simInfo = DeviceInfo.simInfo;
        if (!TextUtils.isEmpty(_simInfo)) {
            headers.put("X-Net-Operators", Base64Encoder.encode(_simInfo));
        }
        if (!TextUtils.isEmpty(networkType)) {
            headers.put("X-Net-Type", networkType);
        }
        DeviceInfo deviceInfo = DeviceInfo.instance;
        String xDeviceId;
        // uuid is read under the DeviceInfo instance lock.
        synchronized (deviceInfo) {
            // If uuid is empty or null, the X-Device-Id header is omitted.
            xDeviceId = deviceInfo.uuid;
        }
        if (!TextUtils.isEmpty(xDeviceId)) {
            headers.put("X-Device-Id", xDeviceId);
        }

        // DebugLog.decryptor processes the response, and ReportCallback wraps the removal callback
        // above.
        HttpClient.request(reportDomain, headers, postData, HttpClient.HttpMethod.POST,
                DebugLog.decryptor,
                null, new ReportCallback(callback));
    }
}
