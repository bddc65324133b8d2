/*
 * Parses the server reply for the line group URL. A JSON body with code 200 stores data.url in
 * AppConfig.lineGroupUrl and reports a non-null object to the ResultCallback. A network error,
 * null body, other code or unparsable JSON reports null when a callback is set, and opens a
 * message box.
 */
package com.privirix.qcsdk.auth;

import android.util.Log;

import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LineGroupUrlCallback implements HttpClient.HttpCallback {
    public final ResultCallback callback;

    public LineGroupUrlCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(int errorCode, String errorDescription, Exception e) {
        if (callback != null) {
            callback.onResult(null);
        }
        // Only errorCode reaches the message; errorDescription and the exception are neither shown
        // nor logged.
        ActivityUtil.openMsgBox("Network error: code(" + errorCode + ")", false);
    }

    @Override
    public void onSuccess(String msg) {
        Log.d("line_group_url", "msg = " + msg);
        if (msg == null) {
            Log.e("SDKConfig", "line_group_url onSuccess method ： msg null");
            if (callback != null) {
                callback.onResult(null);
            }
            ActivityUtil.openMsgBox("line_group_url Server error: Data is empty.", false);
            return;
        }
        try {
            JSONObject respMsg = new JSONObject(msg);
            int code = respMsg.getInt("code");
            if (code != 200) {
                if (callback != null) {
                    callback.onResult(null);
                }
                ActivityUtil.openMsgBox(respMsg.getString("message"), false);
                return;
            }
            JSONObject respData = respMsg.getJSONObject("data");
            Log.d("line_group_url", "respData = " + respData.toString());
            // A missing url leaves lineGroupUrl null yet still reports success; callers read the
            // URL from AppConfig, not from the result object.
            AppConfig.lineGroupUrl = respData.optString("url", null);
            if (callback != null) {
                callback.onResult(new Object());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(null);
            }
            ActivityUtil.openMsgBox("Invalid server data. Please try again.", false);
        }
    }
}
