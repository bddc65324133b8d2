/*
 * Decorates an HTTP callback with logging, a global failure hook and URL failover. On error it
 * asks the DebugLog instance for another URL and resends the same headers, body and method there.
 * The wrapped callback gets the error only when no URL is returned. Successes pass straight
 * through, and are logged first when debug is true.
 */
package com.privirix.qcsdk.auth;

import android.util.Log;

import com.privirix.qcsdk.util.HttpReqFailCb;

import java.util.Map;

public class HttpWrapper implements HttpClient.HttpCallback {
    public final HttpClient.HttpCallback callback;
    public final DebugLog requester;
    public final boolean debug;
    public final Map headers;
    public final String tag;
    public final HttpClient.HttpMethod verb;
    public final String payload;

    public HttpWrapper(DebugLog debugLog, boolean debug, String tag, HttpClient.HttpCallback httpCallback, Map map, String payload, HttpClient.HttpMethod httpMethod) {
        this.requester = debugLog;
        this.debug = debug;
        this.tag = tag;
        this.callback = httpCallback;
        this.headers = map;
        this.payload = payload;
        this.verb = httpMethod;
    }

    @Override
    public void onError(int code, String message, Exception exception) {
        LogRecorder.Holder.getInstance().record("HttpWrapper onError - httpCode： " + code + ", errMsg： " + message + "，Exception:  " + exception.getMessage());
        if (this.debug) {
            Log.d("HttpWrapper", this.tag + " , onError httpCode:" + code + " , errMsg:" + message);
        }

        // DebugLog.failCb, when set, is told of every failed attempt, including one that is then
        // retried.
        HttpReqFailCb httpReqFailCb = DebugLog.failCb;
        if (httpReqFailCb != null) {
            httpReqFailCb.onFail(tag, code, exception);
        }

        // Retry once against the next URL; only report the failure when none is left
        String urlOnError = requester.nextUrl();
        if (urlOnError != null) {
            // The retry is sent with the wrapped callback rather than this wrapper, so a failure
            // of the retry reaches the caller directly without another failover.
            HttpClient.requestAsync(urlOnError, headers, payload, verb, DebugLog.decryptor, null, callback);
        } else {
            this.callback.onError(code, message, exception);
            // Codes 0, -1 and 408 are only logged; any other code is also sent to
            // DebugLog.reportError.
            if (code != 0 && code != -1 && code != 408) {
                DebugLog.reportError("HttpWrapper onError - httpCode： " + code + ", errMsg： " + message);
            } else {
                Log.e("HttpUtil", "HttpWrapper onError - httpCode： " + code + ", errMsg： " + message);
            }
        }
    }

    @Override
    public void onSuccess(String message) {
        if (this.debug) {
            Log.d("HttpWrapper", this.tag + " , onSuccess msg:" + message);
        }
        this.callback.onSuccess(message);
    }
}
