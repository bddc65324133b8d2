/*
 * Implements the Amazon purchasing listener and runs the SDK's Amazon purchase flow against the
 * shared AmazonIapHelper store. queryProducts registers product records with the shared skuArr
 * list and requests product data in batches. onProductDataResponse fills in product details,
 * reports available and unavailable SKUs and, if a purchase is pending, runs a payment check and
 * then purchaseImpl. onPurchaseResponse and onPurchaseUpdatesResponse refresh the stored user and
 * marketplace, remove canceled receipts, record the rest as PAID and pass them on. fulfillReceipt
 * then marks a receipt FULFILLED or UNAVAILABLE and notifies Amazon and the SDK callback.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmazonIapManager implements PurchasingListener {
    /**
     * Shared instance whose fields link a purchase request to the later product-data response, so
     * this state is process-wide.
     */
    public static AmazonIapManager instance = new AmazonIapManager();
    /**
     * When true, the next successful product-data response that returns products may start the
     * purchase of pendingSku; queryProducts clears both fields before it sends requests.
     */
    public boolean purchasePending = false;
    public String pendingSku = null;
    /**
     * Activity handed to CallbackDispatcher.checkAmazonPayment before a pending purchase starts.
     */
    public Activity activity;

    /**
     * A receipt counts as valid only when its SKU has a ProductRecord and that record's skus list,
     * copied from skuArr by queryProducts, contains the current marketplace in upper case. For
     * example, a marketplace value "xx" matches a list entry "XX", and a SKU never passed to
     * queryProducts is invalid.
     */
    public final void fulfillReceipt(final Receipt receipt, final String amazonUserId) {
        String receiptId;

        try {
            boolean skuIsValid = false;
            AmazonIapHelper iapRepository = AmazonIapHelper.instance;
            List<String> skus = null;
            String productSku = receipt.getSku();
            if (productSku != null) {
                AmazonIapHelper.ProductRecord productRecord = iapRepository.products.get(productSku);
                if (productRecord != null) {
                    skus = productRecord.skus;
                }
            }
            // Upper-cases marketplace before the lookup, so list entries must be upper case to
            // match. Any exception in this method lands in the catch at the end, which reports
            // state 8.
            if (skus != null && skus.contains(iapRepository.marketplace.toUpperCase())) {
                skuIsValid = true;
            }

            if (skuIsValid) {
                receiptId = receipt.getReceiptId();
                // setPurchaseState returns false only for a null receipt ID, so only that case
                // reaches the warning branch.
                if (iapRepository.setPurchaseState(receiptId, amazonUserId, AmazonIapHelper.PurchaseState.FULFILLED)) {
                    Log.i("AmazonIap", "已成功将购买从"+AmazonIapHelper.PurchaseState.PAID+"更新为"+AmazonIapHelper.PurchaseState.FULFILLED+"，收据ID为：" + receiptId);
                    // Amazon is told of fulfillment after the local state changes, and then the
                    // SDK callback gets the receipt ID and SKU with state 9 and channel "amazon".
                    PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
                    try {
                        JSONObject param = new JSONObject();
                        param.put("receipt_id", receipt.getReceiptId());
                        param.put("sku", receipt.getSku());
                        param.put("state", 9);
                        param.put("channel", "amazon");
                        CallbackRegistry.getDefaultCallback().iapPurchaseCallback(param);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DebugLog.reportError("consumeImpl amazon FulfillmentResult.FULFILLED " + receipt.toJSON().toString());
                } else {
                    Log.w("AmazonIap", "未能将购买从"+AmazonIapHelper.PurchaseState.PAID+"更新为"+AmazonIapHelper.PurchaseState.FULFILLED+"，收据ID为：" + receiptId + "，状态已更改。");
                }
            } else {
                Log.w("AmazonIap", "收据中的SKU [" + receipt.getSku() + "]不再有效" );
                receiptId = receipt.getReceiptId();
                // The invalid path also stores UNAVAILABLE and reports it to Amazon, so
                // isPurchaseActive afterwards returns false for this receipt and user; the
                // callback gets state 8.
                iapRepository.setPurchaseState(receiptId, amazonUserId, AmazonIapHelper.PurchaseState.UNAVAILABLE);
                PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.UNAVAILABLE);
                try {
                    JSONObject param = new JSONObject();
                    param.put("receipt_id", receipt.getReceiptId());
                    param.put("sku", receipt.getSku());
                    param.put("state", 8);
                    param.put("channel", "amazon");
                    CallbackRegistry.getDefaultCallback().iapPurchaseCallback(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DebugLog.reportError("consumeImpl amazon FulfillmentResult.UNAVAILABLE " + receipt.toJSON().toString());
            }
        } catch (final Throwable e) {
            Log.e("AmazonIap", "未能授予消费品购买，错误为" + e.getMessage());
            DebugLog.reportError("Amazon: Failed to grant consumable purchase, with error " + e.getMessage());
            if (!AppConfig.hideMsgBox) {
                ActivityUtil.openMsgBox("Failed to grant consumable purchase, with error " + e.getMessage());
            }
            CallbackDispatcher.notifyAmazonState(8, "Failed to grant consumable purchase, with error " + e.getMessage());
        }
    }

    /**
     * Sends a purchase request only when a user ID is known. Without one, isConnected shows the
     * disconnect toast and nothing is requested. The request ID is only logged, and the result
     * arrives in onPurchaseResponse.
     */
    public static void purchaseImpl(AmazonIapManager manager, Product product) {
        if (product == null) {
            Log.e("AmazonIap", "purchaseImpl: product detail null");
        } else if (AmazonIapHelper.instance.isConnected()) {
            final String requestId = PurchasingService.purchase(product.getSku()).toString();
            Log.d("AmazonIap", "purchase: requestId (" + requestId + ")");
        }
    }

    /**
     * Each product JSON must have a "sku" string. skuArr is copied once into a single list that
     * every record shares. A JSON error returns before any request is sent and before the pending
     * purchase is cleared, and records registered before the error stay.
     */
    public void queryProducts(JSONArray productArr, JSONArray skuArr) {
        int size = productArr.length();
        Set<String> productSkus = new HashSet<String>();
        ArrayList<String> productSkusList= new ArrayList<String>();
        try {
            List<String> skus = new ArrayList<String>();
            for (int i = 0; i < skuArr.length(); i++) {
                String sku = skuArr.getString(i);
                skus.add(sku);
            }
            for (int i = 0; i < size; i++) {
                JSONObject productJson = productArr.getJSONObject(i);
                String sku = productJson.getString("sku");
                productJson.optBoolean("consumable", true);
                productSkus.add(sku);
                productSkusList.add(sku);
                AmazonIapHelper iapHelper = AmazonIapHelper.instance;
                if (sku != null) {
                    AmazonIapHelper.ProductRecord record = iapHelper.products.get(sku);
                    if (record == null) {
                        // New records start with no product; onProductDataResponse fills it in
                        // when Amazon returns details for the SKU.
                        record = iapHelper.new ProductRecord();
                    }
                    iapHelper.products.put(sku, record);
                }
                AmazonIapHelper skuHelper = AmazonIapHelper.instance;
                if (sku != null) {
                    AmazonIapHelper.ProductRecord record = skuHelper.products.get(sku);
                    if (record == null) {
                        record = skuHelper.new ProductRecord();
                    }
                    // Every record touched here gets the same list object, so a later call
                    // replaces the list only for the SKUs it names.
                    record.skus = skus;
                    skuHelper.products.put(sku, record);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Clears any pending purchase before new data is requested, so a purchase flagged before
        // this call does not start from these responses.
        purchasePending = false;
        pendingSku = null;

        // 每次最多请求100个SKU
        int batchSize = 100;
        // Worked example: 250 products give requestCount 2, so three passes send SKUs 0–99,
        // 100–199 and 200–249. With 200 products, requestCount is also 2, the third pass finds an
        // empty set, and nothing is sent for it.
        int requestCount = size/batchSize;
        Set<String> tempProductSkus = new HashSet<String>(batchSize);
        for (int i = 0; i < requestCount + 1; i++) {
            tempProductSkus.clear();
            for (int j = i*batchSize ; j < productSkusList.size() && j < (i+1)*batchSize; j++) {
                tempProductSkus.add(productSkusList.get(j));
            }
            if (!tempProductSkus.isEmpty()) {
                try {
                    DebugLog.reportError("Amazon iap getProductData ");
                    // Each batch produces its own onProductDataResponse, so the success callback
                    // can fire once per batch.
                    PurchasingService.getProductData(tempProductSkus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /***
     * 订单已被记录且状态不是FULFILLED或UNAVAILABLE时返回true
     */
    public final boolean isPurchaseActive(String receiptId, String amazonUserId) {
        // Looks up the record while holding the helper's monitor, the same lock its synchronized
        // methods use, and reads the state after releasing it. A null receipt ID, an unknown
        // receipt or another user's record yields false; PAID and UNKNOWN yield true.
        AmazonIapHelper iapHelper = AmazonIapHelper.instance;
        AmazonIapHelper.PurchaseRecord recordedPurchase;
        synchronized (iapHelper) {
            recordedPurchase = null;
            if (receiptId != null) {
                AmazonIapHelper.PurchaseRecord record = iapHelper.purchases.get(receiptId);
                if (record != null && record.userId != null && record.userId.equals(amazonUserId)) {
                    recordedPurchase = record;
                }
            }
        }
        if (recordedPurchase == null) {
            return false;
        }
        AmazonIapHelper.PurchaseState state = recordedPurchase.state;
        return !(AmazonIapHelper.PurchaseState.FULFILLED == state || AmazonIapHelper.PurchaseState.UNAVAILABLE == state);
    }

    public final void removePurchase(Receipt receipt, String userId) {
        AmazonIapHelper iapHelper = AmazonIapHelper.instance;
        String receiptId = receipt.getReceiptId();
        // Removes the record only when it belongs to userId, and a null receipt ID or user ID
        // leaves the store unchanged. Locking the helper keeps this from interleaving with
        // recordPurchases or setPurchaseState.
        synchronized (iapHelper) {
            if (receiptId != null && userId != null) {
                AmazonIapHelper.PurchaseRecord record = iapHelper.purchases.get(receiptId);
                if (record != null && record.userId != null && record.userId.equals(userId)) {
                    iapHelper.purchases.remove(receiptId);
                }
            }
        }
    }

    /**
     * PurchasingService.getProductData(Set)的回调。
     *
     * @param response ProductDataResponse对象。
     */
    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d("AmazonIap", "onProductDataResponse: RequestStatus (" + status + ")");
        if (status != null) {
            DebugLog.reportError("Amazon onProductDataResponse: RequestStatus (" + status.name() + ")");
        }

        switch (status) {
            case SUCCESSFUL:
                Log.d("AmazonIap", "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
                HashMap<String, Product> map = new HashMap<String, Product>();

                final Map<String, Product> products = response.getProductData();
                final List<String> unavailableSkus = new ArrayList<String>();

                Set<String> unavailables = response.getUnavailableSkus();
                if (unavailables != null) {
                    Log.d("AmazonIap", "onProductDataResponse: " + unavailables.size() + " unavailable skus");
                    unavailableSkus.addAll(unavailables);
                }

                if (products != null) {
                    for (final String key : products.keySet()) {
                        // Drops any SKU that Amazon also lists as unavailable, so each SKU is
                        // reported on one side only.
                        if (!unavailableSkus.contains(key)) {
                            map.put(key, products.get(key));
                        }
                    }
                }
                // A response with nothing on either side is treated as a failed lookup: the user
                // sees the failure box unless it is hidden, and no SDK callback is made.
                if (unavailableSkus.size() == 0 && map.size() == 0) {
                    if (!AppConfig.hideMsgBox) {
                        ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_get_skudetail_failed,"qc_sdk_android_giab_get_skudetail_failed"));
                    }
                    Log.e("AmazonIap", "purchase no SKUDetails gotten");
                    return;
                }

                // The unavailable list goes out before the available products, so both callbacks
                // can fire for one response.
                if (unavailableSkus.size() > 0) {
                    CallbackRegistry.getDefaultCallback().onIapQuerySkuDetailsUnavailable(unavailableSkus);
                }
                if (map.size() > 0) {
                    List<Product> iapProducts = new ArrayList<Product>();
                    for (String sku : map.keySet()) {
                        AmazonIapHelper iapHelper = AmazonIapHelper.instance;
                        // Reads from the response map rather than map, but map holds the same
                        // product for each of these keys.
                        Product skuProduct = products.get(sku);
                        if (sku != null) {
                            AmazonIapHelper.ProductRecord record = iapHelper.products.get(sku);
                            if (record == null) {
                                record = iapHelper.new ProductRecord();
                            }
                            record.product = skuProduct;
                            iapHelper.products.put(sku, record);
                        }
                        iapProducts.add(products.get(sku));
                    }
                    CallbackRegistry.getDefaultCallback().onIapQuerySkuDetailsSuccess(iapProducts);
                    // purchasePending is cleared by the first batch that returns products, whether
                    // or not that batch contains pendingSku; pendingSku is cleared only when a
                    // match is found.
                    if (purchasePending) {
                        purchasePending = false;
                        for (final Product product : iapProducts) {
                            if (product.getSku().equals(pendingSku)) {
                                pendingSku = null;
                                // The purchase starts only if checkAmazonPayment runs the given
                                // Runnable; the loop stops at the first product whose SKU matches.
                                CallbackDispatcher.checkAmazonPayment(activity, product, new Runnable() {
                                    @Override
                                    public void run() {
                                        purchaseImpl(AmazonIapManager.this, product);
                                    }
                                });
                                break;
                            }
                        }
                    }
                }
                break;
            case FAILED:
            // FAILED and NOT_SUPPORTED are handled the same way: an optional message box and a
            // failure callback that carries no SKU list.
            case NOT_SUPPORTED:
                Log.d("AmazonIap", "onProductDataResponse: failed, should retry request");
                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_get_skudetail_failed,"qc_sdk_android_giab_get_skudetail_failed"));
                }
                CallbackRegistry.getDefaultCallback().onIapQuerySkuDetailsFail();
                break;
        }
    }

    /**
     * PurchasingService.purchase(String)的回调。
     *
     * @param response PurchaseResponse对象。
     */
    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.d("AmazonIap", "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
        DebugLog.reportError("Amazon onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                // A successful purchase refreshes the stored user and marketplace, which
                // isConnected and the marketplace check in fulfillReceipt read.
                AmazonIapHelper.instance.userId = response.getUserData().getUserId();
                AmazonIapHelper.instance.marketplace = response.getUserData().getMarketplace();
                Log.d("AmazonIap", "onPurchaseResponse: receipt json:" + receipt.toJSON());
                List<Receipt> purchaseReceipts = new ArrayList<Receipt>();
                purchaseReceipts.add(receipt);
                // A canceled receipt is removed from the store and reported with code 3 instead of
                // being recorded as PAID.
                if (receipt.isCanceled()) {
                    removePurchase(receipt, userId);
                    CallbackDispatcher.amazonPurchaseCallback(purchaseReceipts, 3, "Amazon process purchases canceled");
                    break;
                }
                // Recording happens before the callback, so the PAID record already exists when
                // the receiver gets the receipt.
                AmazonIapHelper.instance.recordPurchases(response.getUserData().getUserId(), purchaseReceipts);
                // The list holds exactly this one receipt, so the code 1 callback always runs on
                // this path.
                if (purchaseReceipts.size() > 0) {
                    CallbackDispatcher.amazonPurchaseCallback(purchaseReceipts, 1, "Amazon process purchases");
                }
                break;

            case INVALID_SKU:
                Log.d("AmazonIap", "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                final Set<String> unavailableSkus = new HashSet<String>();
                if (response.getReceipt() != null) {
                    unavailableSkus.add(response.getReceipt().getSku());
                }
                Receipt receiptSkuInvalid = response.getReceipt();
                List<Receipt> purchaseReceiptsSkuInvalid = new ArrayList<Receipt>();
                if(receiptSkuInvalid!=null) {
                    purchaseReceiptsSkuInvalid.add(receiptSkuInvalid);
                }
                // Code 6 goes out with the receipt when the response has one, otherwise with an
                // empty list.
                CallbackDispatcher.amazonPurchaseCallback(purchaseReceiptsSkuInvalid, 6, "invalid SKU!  onProductDataResponse should have disabled buy button already." + " requestStatus: " + 2);
                break;

            case ALREADY_PURCHASED:
                /* 在消耗性物品的情况下，我们不应该就在这里 */
                Log.d("AmazonIap", "onPurchaseResponse: already purchased, should never get here for a consumable.");
                DebugLog.reportError("Amazon onPurchaseResponse status: ALREADY_PURCHASED. Already purchased, should never get here for a consumable.");
                // ALREADY_PURCHASED is only logged; no callback is made and the store is
                // unchanged.
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("AmazonIap", "onPurchaseResponse: failed so remove purchase request from local storage");
                if (!AppConfig.hideMsgBox) {
                    ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_amazoniap_ack_failed,"qc_sdk_android_amazoniap_ack_failed"));
                }
                Receipt receiptFailed = response.getReceipt();
                List<Receipt> purchaseReceiptsFailed = new ArrayList<Receipt>();
                if(receiptFailed!=null) {
                    purchaseReceiptsFailed.add(receiptFailed);
                }
                // Failures are passed on with code -1 and the receipt when present; this path does
                // not change the store itself.
                CallbackDispatcher.amazonPurchaseCallback(purchaseReceiptsFailed, -1, "Amazon onPurchaseResponse: failed so remove purchase request from local storage");
                break;
        }
    }

    /**
     * PurchasingService.getPurchaseUpdates()的回调。
     *
     * @param response PurchaseUpdatesResponse对象。
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Log.d("AmazonIap", "onPurchaseUpdatesResponse: requestId (" + response.getRequestId() + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus() + ") userId (" + response.getUserData().getUserId() + ")");
        DebugLog.reportError("Amazon onPurchaseUpdatesResponse: requestId (" + response.getRequestId() + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus() + ") userId (" + response.getUserData().getUserId() + ")");
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                // Each successful page of updates refreshes the stored user and marketplace.
                AmazonIapHelper.instance.userId = response.getUserData().getUserId();
                AmazonIapHelper.instance.marketplace = response.getUserData().getMarketplace();
                List<Receipt> purchaseReceipts = new ArrayList<Receipt>();
                List<Receipt> purchaseCancelReceipts = new ArrayList<Receipt>();
                for(Receipt receipt : response.getReceipts()) {
                    Log.d("AmazonIap", "onPurchaseUpdatesResponse: receipt json:" + receipt.toJSON());
                    // Canceled receipts are removed from the store and are neither recorded nor
                    // reported as purchases.
                    if(receipt.isCanceled()) {
                        removePurchase(receipt, response.getUserData().getUserId());
                        purchaseCancelReceipts.add(receipt);
                    } else {
                        purchaseReceipts.add(receipt);
                    }
                }
                // Active receipts are recorded as PAID and reported with code 1; a page with none
                // makes no callback.
                if (purchaseReceipts.size() > 0) {
                    AmazonIapHelper.instance.recordPurchases(response.getUserData().getUserId(), purchaseReceipts);
                    CallbackDispatcher.amazonPurchaseCallback(purchaseReceipts, 1, "Amazon process purchases");
                }

                if (response.hasMore()) {
                    // Requests the next page, whose response comes back into this method, so large
                    // histories are handled one page per call.
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("AmazonIap", "onProductDataResponse: failed, should retry request");
                // A failed update passes a null receipt list with code -1, so receivers of
                // amazonPurchaseCallback have to accept null.
                CallbackDispatcher.amazonPurchaseCallback(null, -1, "Amazon onProductDataResponse: failed, should retry request");
                break;
        }
    }

    /**
     * UserDataResponse可用时调用。
     *
     * @param response UserDataResponse对象。
     */
    @Override
    public void onUserDataResponse(UserDataResponse response) {
        Log.d("AmazonIap", "onUserDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus() + ")");
        DebugLog.reportError("Amazon onUserDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus() + ")");
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                Log.d("AmazonIap", "onUserDataResponse: get user id (" + response.getUserData().getUserId() + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                AmazonIapHelper.instance.userId = response.getUserData().getUserId();
                AmazonIapHelper.instance.marketplace = response.getUserData().getMarketplace();
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("AmazonIap", "onUserDataResponse failed, status code is " + status);
                // Clearing both fields makes isConnected report disconnected, and purchaseImpl
                // sends nothing until a later successful response sets them again.
                AmazonIapHelper.instance.userId = null;
                AmazonIapHelper.instance.marketplace = null;
                ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_amazoniap_disconnect,"qc_sdk_android_amazoniap_disconnect"));
                break;
        }
    }
}
