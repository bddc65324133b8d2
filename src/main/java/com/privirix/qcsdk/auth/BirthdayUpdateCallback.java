/*
 * Handles the server reply to a birthday update request. A failure opens a message box unless
 * AppConfig.hideMsgBox is set, and it also sends a state notification through CallbackDispatcher.
 * A reply whose status is true runs the supplied successAction. onError builds the failure text
 * from the HTTP status and the response text, and onSuccess parses the decrypted body as JSON.
 */
package com.privirix.qcsdk.auth;

import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayUpdateCallback implements HttpClient.HttpCallback {
	/**
	 * 更新成功后的操作
	 */
	public final Runnable successAction;

	public BirthdayUpdateCallback(Runnable successAction) {
		this.successAction = successAction;
	}

	@Override
	public void onError(int statusCode, String responseString, Exception exception) {
		String cause;
		// Status 200 and 408 skip this branch and are reported only when the exception is a
		// timeout. Any other code is shown as is, so 500 gives 年齢認証失敗(500).
		if((statusCode != 200) && (statusCode != 408)){
			cause = "年齢認証失敗(" + statusCode + ")";
			// Codes 0 and -1 with a non-empty response text are refined by keyword. Text
			// containing SSL gets the SSL message, then text containing host gets the lookup
			// message, and anything else gets the network-down message. With an empty text the
			// numeric cause stays.
			if(((statusCode == 0) || (statusCode == -1)) && !TextUtils.isEmpty(responseString)){
				if(responseString.contains("SSL")){
					cause = "年齢認証失敗(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
				}else if(responseString.contains("host") || responseString.contains("hostname")){
					cause = "年齢認証失敗(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
				}else{
					cause = "年齢認証失敗(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
				}
			}

			// hideMsgBox hides only the message box. The state callback is still sent.
			if (!AppConfig.hideMsgBox)
				ActivityUtil.openMsgBox(cause);
			CallbackDispatcher.notifyAmazonState(17, cause);
		} else {
			if ( (exception instanceof TimeoutException) || (exception instanceof SocketTimeoutException) ) {
				// The timeout report is posted to the UI thread, while the branch above opens its
				// message box on the calling thread.
				ActivityUtil.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (!AppConfig.hideMsgBox)
							ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out"));
						CallbackDispatcher.notifyAmazonState(17, ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out"));
					}
				});
			}
		}
	}

	@Override
	public void onSuccess(String decContent) {
		// A null body is reported with state 11 and never reaches the JSON parser.
		if(decContent == null){
			if (!AppConfig.hideMsgBox)
				ActivityUtil.openMsgBox("サーバの応答の取得に失敗しました");
			CallbackDispatcher.notifyAmazonState(11, "サーバの応答の取得に失敗しました");
			return;
		}

		Log.d("AmazonIap", "bind user birthday decContent = " + decContent);

		try {
			JSONObject result = new JSONObject(decContent);
			// A missing status or message key throws JSONException, which lands in the catch below
			// and is reported with state -1. A true status with a null successAction does nothing.
			if(!result.getBoolean("status")){
				if (!AppConfig.hideMsgBox)
					ActivityUtil.openMsgBox(result.getString("message"));
				CallbackDispatcher.notifyAmazonState(11, result.getString("message"));
			} else if(successAction != null){
				successAction.run();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.reportError("update User Birthday JSONException" + e.toString() + e.getLocalizedMessage());
			CallbackDispatcher.notifyAmazonState(-1, "update User Birthday JSONException");
		}
	}
}
