/*
 * Interprets the server reply to a birthday update. A JSON reply with a true status runs the
 * optional success action. Failures signal a numeric state through
 * CallbackDispatcher.notifyGoogleState: 11 for a missing or rejected reply, 17 for transport
 * errors and -1 for unparsable JSON. Most of them also show a message box unless
 * AppConfig.hideMsgBox is set.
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

// updateUserBirthday
public class BirthdayCallback implements HttpClient.HttpCallback
{
    /**
     * May be null; an accepted update then has no further effect.
     */
    public final Runnable onSuccessAction;

    public BirthdayCallback(Runnable onSuccessAction)
    {
        this.onSuccessAction = onSuccessAction;
    }

    @Override
    public void onSuccess(String response)
    {
        if (response == null)
        {
            String msg = "サーバの応答の取得に失敗しました";
            if (!AppConfig.hideMsgBox)
            {
                ActivityUtil.openMsgBox(msg);
            }
            CallbackDispatcher.notifyGoogleState(11, msg);
            return;
        }
        Log.d("BillMgr", "bind user birthday decContent = " + response);

        try
        {
            JSONObject obj = new JSONObject(response);
            // getBoolean throws JSONException when status is missing or not boolean-like, so such
            // replies go to the catch block and report state -1.
            if (!obj.getBoolean("status"))
            {
                String message = obj.getString("message");
                if (!AppConfig.hideMsgBox)
                {
                    ActivityUtil.openMsgBox(message);
                }
                CallbackDispatcher.notifyGoogleState(11, message);
                return;
            }

            if (onSuccessAction != null)
            {
                onSuccessAction.run();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();

            String msg = "update User Birthday JSONException";
            DebugLog.reportError(msg + e.toString() + e.getLocalizedMessage());

            // This path shows no message box, whatever hideMsgBox says.
            CallbackDispatcher.notifyGoogleState(-1, msg);
        }
    }

    @Override
    public void onError(int statusCode, String error, Exception exception)
    {
        // A 200 or 408 with a timeout exception reports state 17 on the UI thread. A 200 or 408
        // with any other exception shows nothing and reports nothing.
        if (statusCode == 200 || statusCode == 408)
        {
            if ((exception instanceof TimeoutException || exception instanceof SocketTimeoutException))
            {
                ActivityUtil.runOnUIThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!AppConfig.hideMsgBox)
                        {
                            String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out");
                            ActivityUtil.openMsgBox(msg);
                        }

                        CallbackDispatcher.notifyGoogleState(17, ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out"));
                    }
                });
            }
        }
        else
        {
            // The text defaults to the prefix plus the code, e.g. 500 gives the prefix followed by
            // (500). For 0 or -1 with a non-empty error, a cause replaces the code: SSL if the
            // text contains SSL, host lookup if it contains host, otherwise network down.
            String errorMessage = "年齢認証失敗" + "(" + statusCode + ")";
            if (statusCode == 0 || statusCode == -1)
            {
                if (!TextUtils.isEmpty(error))
                {
                    if (error.contains("SSL"))
                    {
                        errorMessage = "年齢認証失敗" + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_ssl_fail, "qc_sdk_android_share_ssl_fail") + ")";
                    }
                    else if (error.contains("host") || error.contains("hostname"))
                    {
                        errorMessage = "年齢認証失敗" + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_host_lookup, "qc_sdk_android_share_host_lookup") + ")";
                    }
                    else
                    {
                        errorMessage = "年齢認証失敗" + "(" + ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down") + ")";
                    }
                }
            }

            if (!AppConfig.hideMsgBox)
            {
                ActivityUtil.openMsgBox(errorMessage);
            }

            // This runs on the thread that delivered the error, not through runOnUIThread.
            CallbackDispatcher.notifyGoogleState(17, errorMessage);
        }
    }
}
