/*
 * Turns the server reply to a password change into feedback on the supplied activity. A JSON reply
 * with a true status invokes the optional SuccessHandler, and every other outcome opens a message
 * box there. No state is reported elsewhere and no hide-message setting is consulted.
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

// changePassword
public class ChangePasswordCallback implements HttpClient.HttpCallback
{
    /**
     * Target for every message box this callback opens.
     */
    public final Activity activity;
    public final SuccessHandler callback;

    public ChangePasswordCallback(AccountLogin accountLogin, Activity activity, SuccessHandler callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response)
    {
        if (response == null)
        {
            // Full-width and ASCII colons are stripped from the localized failure text when it is
            // shown on its own. onError keeps them when it appends a cause in parentheses.
            String msg_change_password_failed = ActivityUtil.getLocalizedString(R.string.qc_sdk_change_password_failed, "qc_sdk_change_password_failed");
            msg_change_password_failed = msg_change_password_failed.replace("：", "");
            msg_change_password_failed = msg_change_password_failed.replace(":", "");

            ActivityUtil.openMsgBox(msg_change_password_failed, activity);
            return;
        }

        try
        {
            JSONObject obj = new JSONObject(response);
            // A missing status or message field throws JSONException and falls to the catch block,
            // which shows the same generic failure text as a null reply.
            if (!obj.getBoolean("status"))
            {
                String message = obj.getString("message");
                ActivityUtil.openMsgBox(message, activity);
                return;
            }

            if (callback != null)
            {
                callback.handle();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            String msg_change_password_failed = ActivityUtil.getLocalizedString(R.string.qc_sdk_change_password_failed, "qc_sdk_change_password_failed");
            msg_change_password_failed = msg_change_password_failed.replace("：", "");
            msg_change_password_failed = msg_change_password_failed.replace(":", "");
            ActivityUtil.openMsgBox(msg_change_password_failed, activity);
        }
    }

    @Override
    public void onError(int statusCode, String error, Exception exception)
    {
        // Only a 200 or 408 carrying a timeout exception gets the timeout message, posted to the
        // UI thread. Any other combination, such as 200 with an IOException, falls through to the
        // failure text followed by (200).
        if ((statusCode == 200 || statusCode == 408) && (exception instanceof TimeoutException || exception instanceof SocketTimeoutException))
        {
            ActivityUtil.runOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    String msg_time_out = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out");
                    ActivityUtil.openMsgBox(msg_time_out, activity);
                }
            });
        }
        else
        {
            String errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_change_password_failed, "qc_sdk_change_password_failed") + "(" + statusCode + ")";
            // For 0 or -1 with a non-empty error, a cause chosen by substring replaces the code in
            // parentheses: SSL first, then host, otherwise network down.
            if (statusCode == 0 || statusCode == -1)
            {
                if (!TextUtils.isEmpty(error))
                {
                    if (error.contains("SSL"))
                    {
                        errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_change_password_failed, "qc_sdk_change_password_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
                    }
                    else if (error.contains("host") || error.contains("hostname"))
                    {
                        errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_change_password_failed, "qc_sdk_change_password_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
                    }
                    else
                    {
                        errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_change_password_failed, "qc_sdk_change_password_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
                    }
                }
            }

            // Shown on the calling thread, unlike the timeout message.
            ActivityUtil.openMsgBox(errorMessage, activity);
        }
    }
}
