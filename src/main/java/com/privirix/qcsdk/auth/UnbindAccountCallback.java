/*
 * Handles the server reply to unlinking a social account. Replies and errors are logged, and
 * messages go through AccountLogin.INSTANCE.showMessageWithFlags on the stored activity. The
 * optional AccountUnbindCallback hears the outcome: onUnbindFailed is called directly on the
 * current thread, while success is posted to the UI thread as an UnbindSuccessTask. Success
 * requires a JSON reply whose status is true.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

// unbindSocialiteAccount
public class UnbindAccountCallback implements HttpClient.HttpCallback
{
    /**
     * Optional; every use is null-checked, so without it only messages and logs report the
     * outcome.
     */
    public final AccountUnbindCallback callback;
    public final Activity activity;

    public UnbindAccountCallback(AccountManager userSession, Activity activity, AccountUnbindCallback callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response)
    {
        Log.d("unbindSocialiteAccount", "onSuccess: " + response);

        if (response == null)
        {
            final String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_unbind_account_failed, "qc_sdk_unbind_account_failed");
            AccountLogin.INSTANCE.showMessageWithFlags(activity, msg, false, true);
            // The failure notice comes after the message, here and on the rejected and unparsable
            // paths.
            if (callback != null)
            {
                callback.onUnbindFailed();
            }
            return;
        }

        try
        {
            JSONObject obj = new JSONObject(response);
            // A missing status or message throws JSONException. The catch block then shows the
            // exception's own localized text rather than a resource string.
            if (!obj.getBoolean("status"))
            {
                String message = obj.getString("message");
                AccountLogin.INSTANCE.showMessageWithFlags(activity, message, false, true);
                if (callback != null)
                {
                    callback.onUnbindFailed();
                }
                return;
            }

            obj.optJSONObject("data");
            if (callback != null)
            {
                ActivityUtil.runOnUIThread(new UnbindSuccessTask(callback));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            AccountLogin.INSTANCE.showMessageWithFlags(activity, e.getLocalizedMessage(), false, true);
            if (callback != null)
            {
                callback.onUnbindFailed();
            }
        }
    }

    @Override
    public void onError(int statusCode, String error, Exception exception)
    {
        Log.e("unbindSocialiteAccount", "onError: " + error);
        // The failure callback fires first, before any message, for every status code including
        // timeouts.
        if (callback != null)
        {
            callback.onUnbindFailed();
        }
        // The timeout message is posted to the UI thread and passes false as the last flag; every
        // other message here passes true.
        if ((statusCode == 200 || statusCode == 408) && (exception instanceof TimeoutException || exception instanceof SocketTimeoutException))
        {
            ActivityUtil.runOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    final String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out");
                    AccountLogin.INSTANCE.showMessageWithFlags(activity, msg, false, false);
                }
            });
        }
        else
        {
            // For example, 404 gives the unbind failure text followed by (404). For 0 or -1 with a
            // non-empty error, a cause replaces the code, checking SSL, then host, then network
            // down. A 200 or 408 without a timeout exception also lands here and gives the failure
            // text followed by (200) or (408).
            String errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_unbind_account_failed, "qc_sdk_unbind_account_failed") + "(" + statusCode + ")";
            if(statusCode == 0 || statusCode == -1)
            {
                if(!TextUtils.isEmpty(error))
                {
                    if (error.contains("SSL"))
                    {
                        errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_unbind_account_failed, "qc_sdk_unbind_account_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
                    }
                    else if(error.contains("host") || error.contains("hostname"))
                    {
                        errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_unbind_account_failed, "qc_sdk_unbind_account_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
                    }
                    else
                    {
                        errorMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_unbind_account_failed, "qc_sdk_unbind_account_failed") + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
                    }
                }
            }

            AccountLogin.INSTANCE.showMessageWithFlags(activity, errorMessage, false, true);
        }
    }
}
