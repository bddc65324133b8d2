/*
 * Callback contract that groups the SDK's results: init, login and logout, account binding, the
 * privacy check, two store query and purchase families, social shares, chat unread counts and the
 * review flow. The Iap methods pass Amazon Product objects and the Iab methods pass Google Play
 * billing SkuDetails. Many of the other results arrive as JSONObject parameters.
 */
package com.privirix.qcsdk.abroad;

import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import org.json.JSONObject;

/**
 * The game's callback. QCPlatform.init and checkPrivacy take it, and the SDK sends every result
 * to it through CallbackRegistry.getDefaultCallback().
 */
public interface QCSDKCallback {
    void initSuccess();

    void initFail();

    void onLoginSuccess(JSONObject accountInfo);

    void onLoginFail();

    void onLoginCancel();

    void onLogoutSuccess(JSONObject accountInfo);

    void sendShareCallback(JSONObject shareParam);

    void onBindAccountSuccess(JSONObject accountBind);

    void checkPrivacySuccess();

    void checkPrivacyFail();

    /**
     * On the Amazon side the code list goes with the unavailable case and the fail case carries
     * nothing; on the Google side the fail case carries the list.
     */
    void onIapQuerySkuDetailsUnavailable(List<String> outCodes);

    void onIapQuerySkuDetailsSuccess(List<Product> productList);

    void onIapQuerySkuDetailsFail();

    void onIabQuerySkuDetailsSuccess(List<SkuDetails> detailsList);

    void onIabQuerySkuDetailsFail(List<String> outCodes);

    void iabPurchaseCallback(JSONObject iabParam);

    void iapPurchaseCallback(JSONObject iapParam);

    void lineShareCallback(JSONObject lineParam);

    void twShareLinkCallback(JSONObject twLinkParam);

    void instagramShareCallback(JSONObject instagramParam);

    void fbSharePhotoCallback(JSONObject fbShareParam);

    void fbShareMediaCallback(JSONObject param);

    void fbShareVideoCallback(JSONObject fbVideoParam);

    void fbShareLinkCallback(JSONObject fbLinkParam);

    void tiktokShareCallback(JSONObject tiktokParam);

    void onServiceMsgUnreadCountChanged(int count);

    void onReviewFlowResult(boolean isSuccess);
}
