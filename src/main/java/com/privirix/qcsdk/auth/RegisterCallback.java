/*
 * Handles the server reply to an account registration. When a callback is present, every reply or
 * error first posts a RegisterResetTask to the UI thread before anything is checked. Only a JSON
 * reply with a true status then posts a RegisterSuccessTask, so the success task is posted after
 * the reset. Failures open a message box on the stored activity.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCallback implements HttpClient.HttpCallback
{
    /**
     * Optional; when it is null no task is posted and only message boxes report the outcome.
     */
    public final AccountLogin.ResultCallback callback;
    public final Activity activity;
    public final String account;
    public final String password;

    public RegisterCallback(AccountLogin uiHelper, AccountLogin.ResultCallback callback, Activity act, String acct, String pass)
    {
        this.callback = callback;
        this.activity = act;
        this.account = acct;
        this.password = pass;
    }

    @Override
    public void onSuccess(String response)
    {
        // Posted before the null check, so the reset happens whether registration succeeded or
        // failed.
        if (callback != null)
            ActivityUtil.runOnUIThread(new RegisterResetTask(callback));
        if (response == null)
        {
            // Full-width and ASCII colons are removed when the failure text is shown alone, here
            // and in the catch block. onError keeps them before a cause in parentheses.
            String msg_register_failed = ActivityUtil.getLocalizedString(R.string.qc_sdk_register_failed, "qc_sdk_register_failed");
            msg_register_failed = msg_register_failed.replace("：", "");
            msg_register_failed = msg_register_failed.replace(":", "");

            ActivityUtil.openMsgBox(msg_register_failed, activity);
            return;
        }

        try
        {
            JSONObject obj = new JSONObject(response);
            // If status or message is absent, JSONException leads to the colon-stripped generic
            // failure text.
            if (!obj.getBoolean("status"))
            {
                String message = obj.getString("message");
                ActivityUtil.openMsgBox(message, activity);
                return;
            }
            if (callback != null)
                ActivityUtil.runOnUIThread(new RegisterSuccessTask(callback));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_register_failed, "qc_sdk_register_failed").replace("：", "").replace(":", ""), activity);
        }
    }

    @Override
    public void onError(int statusCode, String error, Exception exception)
    {
        if (callback != null)
        {
            ActivityUtil.runOnUIThread(new RegisterResetTask(callback));
        }

        // A 200 or 408 always ends with a message posted to the UI thread: the timeout text for a
        // timeout exception, network down for anything else. Other codes build a failure message
        // instead.
        if (statusCode == 200 || statusCode == 408)
        {
            if ((exception instanceof TimeoutException || exception instanceof SocketTimeoutException))
            {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out");
                        ActivityUtil.openMsgBox(msg, activity);
                    }
                });
            }
            else
            {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        String network_down = ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down");
                        ActivityUtil.openMsgBox(network_down, activity);
                    }
                });
            }
        }
        else
        {
            // For example, 503 gives the failure text followed by (503). For 0 or -1 with a
            // non-empty error, a cause found by substring replaces the code, checking SSL, then
            // host, then network down. An empty or null error keeps the number, e.g. (-1).
            String errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_register_failed, "qc_sdk_register_failed") + "(" + statusCode + ")";
            if (statusCode == 0 || statusCode == -1)
            {
                if (!TextUtils.isEmpty(error))
                {
                    if (error.contains("SSL"))
                    {
                        errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_register_failed, "qc_sdk_register_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
                    }
                    else if (error.contains("host") || error.contains("hostname"))
                    {
                        errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_register_failed, "qc_sdk_register_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
                    }
                    else
                    {
                        errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_register_failed, "qc_sdk_register_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
                    }
                }
            }

            // Shown directly on the calling thread, not posted.
            ActivityUtil.openMsgBox(errorMessage, activity);
        }
    }
}
