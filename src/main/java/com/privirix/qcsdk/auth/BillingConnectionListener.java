/*
 * Each Play Billing connection event becomes one call on the supplied ActionCallback: run when
 * setup returns OK, and onCancel for every other setup result, a null result or a later
 * disconnect. For failures other than a user cancel, a localized message is built and shown in a
 * message box unless AppConfig.hideMsgBox is set. Each non-null setup result, OK included, is then
 * sent to DebugLog.reportError with its code and debug message, and so is each disconnect. A null
 * callback is allowed, in which case only the message and the report happen.
 */
package com.privirix.qcsdk.auth;

import android.util.Log;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

public class BillingConnectionListener implements BillingClientStateListener {
    /**
     * Receives run or onCancel; it may be null, so every use below is guarded.
     */
    public final ActionCallback callback;

    public BillingConnectionListener(BillingManager billingManager, final ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        String msg = null;

        // A null result is handled like a connection timeout: it shows the timeout text, cancels
        // and returns before the final report, so nothing is logged for it.
        if (billingResult == null) {
            if (!AppConfig.hideMsgBox) {
                String sz = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_timeout_conn_to_google_play, "qc_sdk_android_giab_timeout_conn_to_google_play");
                ActivityUtil.openMsgBox(sz);
            }
            if (null != callback) {
                callback.onCancel();
            }
            return;
        }

        // The code is read once and reused in the final report, so each branch below only decides
        // the message and which callback method fires.
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case
                    BillingResponseCode.BILLING_UNAVAILABLE: {
                // The text is looked up even when hideMsgBox suppresses the box.
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_function_not_support, "qc_sdk_android_giab_function_not_support");

                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(msg);
                }
                if (null != callback) {
                    callback.onCancel();
                }

                break;
            }
            case BillingResponseCode.SERVICE_TIMEOUT: {
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_timeout_conn_to_google_play, "qc_sdk_android_giab_timeout_conn_to_google_play");

                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(msg);
                }
                if (null != callback) {
                    callback.onCancel();
                }

                break;
            }
            case BillingResponseCode.SERVICE_DISCONNECTED: {
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_disconnect_to_google_play, "qc_sdk_android_giab_disconnect_to_google_play");

                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(msg);
                }
                if (null != callback) {
                    callback.onCancel();
                }

                break;
            }
            case BillingResponseCode.FEATURE_NOT_SUPPORTED: {
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_feature_not_support, "qc_sdk_android_giab_feature_not_support");

                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(msg);
                }
                if (null != callback) {
                    callback.onCancel();
                }

                break;
            }
            case BillingResponseCode.DEVELOPER_ERROR: {
                // Only this branch also writes the debug message to the Android log, under the tag
                // GIabDel, before appending it to the shown text after a dash.
                Log.e("GIabDel", billingResult.getDebugMessage());

                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_err, "qc_sdk_android_giab_err") + " - " + billingResult.getDebugMessage();

                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(msg);
                }
                if (null != callback) {
                    callback.onCancel();
                }

                break;
            }
            case
                    BillingResponseCode.ERROR: {
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_err, "qc_sdk_android_giab_err") + " - " + billingResult.getDebugMessage();

                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(msg);
                }
                if (null != callback) {
                    callback.onCancel();
                }

                break;
            }
            // Success is the only path that calls run instead of onCancel.
            case BillingResponseCode.OK: {
                if (callback != null) {
                    callback.run();
                }

                break;
            }
            // A user cancel calls onCancel without any message box.
            case BillingResponseCode.USER_CANCELED: {
                //user canceled

                if (callback != null) {
                    callback.onCancel();
                }

                break;
            }

            case BillingResponseCode.SERVICE_UNAVAILABLE: {
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down");

                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(msg);
                }
                if (null != callback) {
                    callback.onCancel();
                }

                break;
            }
            // Any other code, e.g. ITEM_ALREADY_OWNED (7), shows the generic error text followed
            // by the code in parentheses, giving text(7).
            default: {
                msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_err, "qc_sdk_android_giab_err") + "(" + billingResult.getResponseCode() + ")";

                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(msg);
                }
                if (null != callback) {
                    callback.onCancel();
                }

                break;
            }
        }

        // Reached after every branch of the switch, so successful setups are reported through
        // reportError too.
        DebugLog.reportError("Google Iab startServiceConnection2 finished with billingResult.getResponseCode()- " + responseCode + " , debugMessage: " + billingResult.getDebugMessage());
    }

    /**
     * Called when an established connection drops; it reports, shows the disconnect text unless
     * hidden, and calls onCancel even if run already fired for the earlier setup.
     */
    @Override
    public void onBillingServiceDisconnected() {
        DebugLog.reportError("Google Iab startServiceConnection2 , onBillingServiceDisconnected");

        String msg = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_disconnect_to_google_play, "qc_sdk_android_giab_disconnect_to_google_play");
        if (!AppConfig.hideMsgBox) {
            ActivityUtil.openMsgBox(msg);
        }
        if (null != callback) {
            callback.onCancel();
        }
    }
}
