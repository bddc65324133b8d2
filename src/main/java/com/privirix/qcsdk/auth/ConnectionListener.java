/*
 * Handles the outcome of a connection started by BillingManager.connectWithRetry. On success it
 * runs the queued callback. On a null result, a timeout or code -1 it builds a new client and
 * tries again with one retry less. It updates BillingManager's counters so that repeated failures
 * show a toast only on some attempts. A later service disconnection schedules a retry five seconds
 * on through DelayedRetryRunnable and RetryConnectRunnable.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.privirix.qcsdk.abroad.QCPlatformEx;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

public class ConnectionListener implements BillingClientStateListener {
    public final BillingManager billingManager;
    public final int retryCount;
    public final ActionCallback callback;

    public ConnectionListener(BillingManager billingManager, int retryCount, ActionCallback callback) {
        this.billingManager = billingManager;
        this.retryCount = retryCount;
        this.callback = callback;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Retries left after this attempt; a negative value stops. A listener built with 1 gives
        // 0, so one more attempt is made, and that attempt's listener gives -1 and stops.
        int connRetryCnt = retryCount - 1;
        if (billingResult == null) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_timeout_conn_to_google_play, "qc_sdk_android_giab_timeout_conn_to_google_play"));
            if (connRetryCnt >= 0) {
                billingManager.endConnection();
                // The toast shows every time, and the old client is ended before the new one
                // replaces it.
                billingManager.billingClient = BillingClient.newBuilder(ActivityUtil.getAppContext())
                        .b().setListener(billingManager).a();
                billingManager.connectWithRetry(callback, connRetryCnt);
            }
            return;
        }

        final int responseCode = billingResult.b();
        boolean isNeedTips = false;
        if (responseCode == 0) {
            billingManager.lastResponseCode = responseCode;
            billingManager.repeatCount = 0;
            billingManager.serviceBrokenCount = 0;
        } else if (responseCode == 5) {
            ++billingManager.serviceBrokenCount;
            if (billingManager.serviceBrokenCount % 10 <= 3) {
                isNeedTips = true;
            } else {
                isNeedTips = false;
            }

        } else {
            // A repeated code follows the same modulo-10 rule on repeatCount. A new code always
            // shows a message and restarts the count at 0.
            if (responseCode == billingManager.lastResponseCode) {
                ++billingManager.repeatCount;
                if (billingManager.repeatCount % 10 <= 3) {
                    isNeedTips = true;
                } else {
                    isNeedTips = false;
                }
            } else {
                billingManager.lastResponseCode = responseCode;
                billingManager.repeatCount = 0;
                isNeedTips = true;
            }
        }

        switch (responseCode) {
            case 0: { // OK
                // The callback can be null; checkSubscriptionSupported starts a connection without
                // one.
                if (callback != null)
                    callback.run();

                break;
            }
            case -3: { // SERVICE_TIMEOUT
                if (isNeedTips)
                    ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_timeout_conn_to_google_play, "qc_sdk_android_giab_timeout_conn_to_google_play"));
                if (connRetryCnt >= 0) {
                    billingManager.endConnection();
                    billingManager.billingClient = BillingClient.newBuilder(ActivityUtil.getAppContext())
                            .b().setListener(billingManager).a();
                    billingManager.connectWithRetry(callback, connRetryCnt);
                }
                break;
            }
            case 3: { // BILLING_UNAVAILABLE
                if (isNeedTips)
                    ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_function_not_support, "qc_sdk_android_giab_function_not_support"), true);
                break;
            }
            case -2: { // FEATURE_NOT_SUPPORTED
                if (isNeedTips)
                    ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_feature_not_support, "qc_sdk_android_giab_feature_not_support"));
                break;
            }
            case 2: { // SERVICE_UNAVAILABLE
                if (isNeedTips)
                    ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down"));
                break;
            }
            case -1: { // SERVICE_DISCONNECTED
                // A disconnect during setup retries without a toast until the count runs out.
                if (connRetryCnt < 0) {
                    break;
                }

                billingManager.endConnection();
                billingManager.billingClient = BillingClient.newBuilder(ActivityUtil.getAppContext())
                        .b().setListener(billingManager).a();
                billingManager.connectWithRetry(callback, connRetryCnt);
                break;
            }
            case 6: { // ERROR
                if (isNeedTips)
                    ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_err, "qc_sdk_android_giab_err") + " - " + billingResult.a(), true);
                break;
            }
            case 1: { // USER_CANCELED
                break;
            }
            case 5: { // DEVELOPER_ERROR
                Log.e("GIabDel", billingResult.a());
                break;
            }
            default:
                // Unlisted codes show a toast whatever isNeedTips says.
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_err, "qc_sdk_android_giab_err") + "(" + billingResult.b() + ")", true);
                break;
        }

        String debugMessage;
        // Logged for every non-null result, after the switch, including success.
        debugMessage = "Google Iab startServiceConnection finished with billingResult.getResponseCode()- " + responseCode
                + " , debugMessage: " + billingResult.a();

        DebugLog.reportError(debugMessage);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Handles a connection that drops after setup; the retry count is lowered just as it is
        // for a failed setup.
        String debugMessage = "Google Iab startServiceConnection , onBillingServiceDisconnected connRetryCnt- " + retryCount;
        int connRetryCnt = retryCount - 1;
        DebugLog.reportError(debugMessage);

        Activity gameActivity = QCPlatformEx.getInstance().getGameMainActivity();
        boolean isValidActivity = gameActivity != null && !gameActivity.isFinishing() && !gameActivity.isDestroyed();

        if (!isValidActivity)
            return;

        // Nothing is done if the game activity is gone or if the client is already ready again.
        if (billingManager.billingClient != null && billingManager.billingClient.f())
            return;

        // A rapid call skips both the toast and the retry, so disconnects less than 10 s apart do
        // not pile up retries.
        if (!BillingManager.isRapidCall()) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_disconnect_to_google_play, "qc_sdk_android_giab_disconnect_to_google_play"));

            if (connRetryCnt >= 0) {
                // The retry waits 5000 ms on the main looper and then goes through the activity's
                // UI thread.
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedRetryRunnable(this, gameActivity, connRetryCnt),
                        5 * 1000);
            }
        }
    }
}
