/*
 * Turns the outcome of an error-report request into a ResultCallback result. Success passes a new
 * non-null Object and any error passes null, so the receiver learns only whether the request
 * worked. A null callback is allowed, and both outcomes are then only logged.
 */
package com.privirix.qcsdk.auth;

import android.util.Log;

public class ReportCallback implements HttpClient.HttpCallback {
    public final ResultCallback callback;

    public ReportCallback(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public void onError(int code, String message, Exception exception) {
        Log.i("HttpUtil", "reportError2 Report error time out  " + message);
        if (this.callback != null) {
            this.callback.onResult(null);
        }
    }

    @Override
    public void onSuccess(String message) {
        Log.d("HttpUtil", "reportError2 msg: " + message);
        if (this.callback != null) {
            this.callback.onResult(new Object());
        }
    }
}
