/*
 * Handles the HTTP reply to a request that sends a verification code by SMS or email to target.
 * Both callbacks hide the progress bar first. A reply whose status is true starts a resend
 * countdown for target, on ResendTimer.secondary for SMS or ResendTimer.primary for email. It also
 * shows a toast and then calls the listener as a PasswordChangeHandler. A false status, a null or
 * malformed body, or a transport error only shows a localized message box.
 */
package com.privirix.qcsdk.auth;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCodeCallback implements HttpClient.HttpCallback {
	public final CaptchaChannel captchaChannel;
    public final String target;
    public final SuccessHandler listener;

    public SendCodeCallback(CaptchaChannel channel, String target, SuccessHandler listener) {
        captchaChannel = channel;
        this.target = target;
        this.listener = listener;
    }
	
	@Override
	public void onError(int statusCode, String result, Exception exp) {
        // The progress bar is hidden on every error path before any message is chosen or shown.
        ActivityUtil.hideProgressBar();
        String errorMessage;
        // A 200 or 408 with a timeout exception gets the timeout message. Every other failure, a
        // 408 reply of the server too, gets the failure message with its code.
        if ((statusCode == 200 || statusCode == 408) && (exp instanceof TimeoutException || exp instanceof SocketTimeoutException)) {
            ActivityUtil.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out"));
				}
			});
        } else {
            errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_send_captcha_code_failed, "qc_sdk_send_captcha_code_failed") + "(" + statusCode + ")";
            // The negated test holds exactly when status is 0 or -1 and result is non-empty. For
            // example, status -1 with a result mentioning SSL gives the failure text followed by
            // the bracketed SSL label, while status 500 keeps the (500) suffix.
            if (!(statusCode != 0 && statusCode != -1 || TextUtils.isEmpty(result))) {
                if (result.contains("SSL")) {
                    errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_send_captcha_code_failed, "qc_sdk_send_captcha_code_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
                } else if (result.contains("host") || result.contains("hostname")) {
                    errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_send_captcha_code_failed, "qc_sdk_send_captcha_code_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
                } else {
                    errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_send_captcha_code_failed, "qc_sdk_send_captcha_code_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
                }
            }
            ActivityUtil.openMsgBox(errorMessage);
        }
	}

	@Override
	public void onSuccess(String str) {
        ActivityUtil.hideProgressBar();
        // Colons, full-width or ASCII, are removed because this text is shown without a bracketed
        // code.
        String tips = ActivityUtil.getLocalizedString(R.string.qc_sdk_send_captcha_code_failed, "qc_sdk_send_captcha_code_failed");
        tips = tips.replace("：", "");
        tips = tips.replace(":", "");
        // A null body shows the failure text and skips the listener.
        if (null == str) {
            ActivityUtil.openMsgBox(tips);
        } else {
            try {
                JSONObject object = new JSONObject(str);
                if (!object.getBoolean("status")) {
                    // A false status with no message key throws JSONException, which the catch
                    // turns into the plain failure text.
                    ActivityUtil.openMsgBox(object.getString("message"));
                } else {
                    // Switching on a null captchaChannel throws NullPointerException, which the
                    // JSONException catch below does not take.
                    switch (captchaChannel) {
                        case SMS:
                            // A reply without a message starts the countdown without a toast.
                            if (object.has("message")) {
                                ActivityUtil.showToast(object.getString("message"));
                            }
                            // SMS counts down on the secondary timer, keyed by target, with 60
                            // passed as the length.
                            ResendTimer.secondary.startCountdown(target, 60);
                            break;
                        case Email:
                            // Without a server message the email toast is built on the UI thread.
                            // The saved app language is applied again when qc_language_change is
                            // non-empty, so the localized string follows it.
                            if (!object.has("message")) {
                                ActivityUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", ""))) {
                                            AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
                                        }

                                        String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_send_email_code, "qc_sdk_send_email_code");
                                        ActivityUtil.showToast(msg);

                                        // count down for resend verify code
                                        ResendTimer.primary.startCountdown(target, 60);
                                    }
                                });
                            }
                            else {
                                // With a server message the toast and the countdown happen at once
                                // on the calling thread.
                                ActivityUtil.showToast(object.getString("message"));
                                ResendTimer.primary.startCountdown(target, 60);
                            }
                            break;
                    }
                    // The listener must be a PasswordChangeHandler, because the cast here throws
                    // for any other SuccessHandler. It runs right after the timer is started, before
                    // the posted email branch has run.
                    if (listener != null) {
                        ((PasswordChangeHandler) listener).handle();
                    }
                }
            } catch (JSONException e) {
                // A malformed reply shows the failure text, as a missing one does. The listener is
                // not called.
                e.printStackTrace();
                ActivityUtil.openMsgBox(tips);
            }
        }
    }
}
