/*
 * Holds the SDK's callback objects in static fields. getDefaultCallback returns the registered
 * default, or when none is set creates and keeps a QCSDKCallback whose methods all do nothing, so
 * login and review code can report events without null checks. notifyBindAccountSuccess sends a
 * bind result to the entries of the callbacks list in order, and not to the default callback.
 */
package com.privirix.qcsdk.auth;

import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.SkuDetails;
import com.privirix.qcsdk.abroad.QCSDKCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class CallbackRegistry {
    /**
     * Public and static, so code elsewhere may assign it; once the no-op fallback is created it
     * stays until something assigns this field.
     */
    public static QCSDKCallback defaultCallback;
    /**
     * Iterated by notifyBindAccountSuccess with a for-each loop, so entries must not be added or
     * removed from inside onBindAccountSuccess or the loop throws ConcurrentModificationException.
     */
    public static List<QCSDKCallback> callbacks = new ArrayList<>();

    /**
     * Example: with defaultCallback null, the first call builds the fallback and later calls
     * return that same object.
     */
    public static QCSDKCallback getDefaultCallback() {
        if (defaultCallback != null) {
            return defaultCallback;
        }
        // Events sent to this fallback, such as onLoginSuccess from LoginCompleteTask or
        // onReviewFlowResult from ReviewRequestListener, are dropped.
        defaultCallback = new QCSDKCallback() {
            @Override
            public void initSuccess() {
            }

            @Override
            public void initFail() {
            }

            @Override
            public void onLoginSuccess(JSONObject accountInfo) {
            }

            @Override
            public void onLoginFail() {
            }

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLogoutSuccess(JSONObject accountInfo) {
            }

            @Override
            public void sendShareCallback(JSONObject shareParam) {
            }

            @Override
            public void onBindAccountSuccess(JSONObject accountBind) {
            }

            @Override
            public void checkPrivacySuccess() {
            }

            @Override
            public void checkPrivacyFail() {
            }

            @Override
            public void onIapQuerySkuDetailsUnavailable(List<String> outCodes) {
            }

            @Override
            public void onIapQuerySkuDetailsSuccess(List<Product> productList) {
            }

            @Override
            public void onIapQuerySkuDetailsFail() {
            }

            @Override
            public void onIabQuerySkuDetailsSuccess(List<SkuDetails> detailsList) {
            }

            @Override
            public void onIabQuerySkuDetailsFail(List<String> outCodes) {
            }

            @Override
            public void iabPurchaseCallback(JSONObject iabParam) {
            }

            @Override
            public void iapPurchaseCallback(JSONObject iapParam) {
            }

            @Override
            public void lineShareCallback(JSONObject lineParam) {
            }

            @Override
            public void twShareLinkCallback(JSONObject twLinkParam) {
            }

            @Override
            public void instagramShareCallback(JSONObject instagramParam) {
            }

            @Override
            public void fbSharePhotoCallback(JSONObject fbShareParam) {
            }

            @Override
            public void fbShareMediaCallback(JSONObject fbMediaParam) {
            }

            @Override
            public void fbShareVideoCallback(JSONObject fbVideoParam) {
            }

            @Override
            public void fbShareLinkCallback(JSONObject fbLinkParam) {
            }

            @Override
            public void tiktokShareCallback(JSONObject tiktokParam) {
            }

            @Override
            public void onServiceMsgUnreadCountChanged(int count) {
            }

            @Override
            public void onReviewFlowResult(boolean isSuccess) {
            }
        };
        return defaultCallback;
    }

    public static void notifyBindAccountSuccess(JSONObject accountBind) {
        // A null or empty list sends nothing, and null entries are skipped.
        if (callbacks != null && callbacks.size() != 0) {
            for (QCSDKCallback callback : callbacks) {
                if (callback != null) callback.onBindAccountSuccess(accountBind);
            }
        }
    }
}
