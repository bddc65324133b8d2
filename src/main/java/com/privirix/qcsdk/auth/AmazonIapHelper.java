/*
 * Keeps an in-memory store of Amazon in-app purchase data: the signed-in Amazon user and
 * marketplace, product records keyed by SKU, and purchase records keyed by receipt ID. The
 * purchasing callbacks fill the shared instance, record receipts as PAID, and later move them to
 * FULFILLED or UNAVAILABLE. Receipt methods are synchronized on the instance, and callers that
 * lock the instance themselves use the same monitor. isConnected treats a null userId as no
 * connection.
 */
package com.privirix.qcsdk.auth;

import android.util.Log;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.Hashtable;
import java.util.List;

// products saves all product data SKU->ProductRecord
// purchases saves all receipt data ReceiptId->PurchaseRecord

public class AmazonIapHelper {

    /**
     * Shared instance that the manager and callbacks read and write, so every field below is
     * process-wide state.
     */
    public static AmazonIapHelper instance = new AmazonIapHelper();
    /**
     * Set by successful user, purchase and update responses and cleared by a failed user response;
     * while it is null, isConnected reports disconnected.
     */
    public String userId;
    public String marketplace;
    public Hashtable<String, ProductRecord> products = new Hashtable<String, ProductRecord>();                     // sku -> ProductRecord
    public Hashtable<String, PurchaseRecord> purchases = new Hashtable<String, PurchaseRecord>();

    /**
     * 购买记录的状态。
     */
    public enum PurchaseState {
        PAID,
        FULFILLED,
        UNAVAILABLE,
        UNKNOWN
    }

    /** 通过它的SKU获取产品详细信息 */
    public Product getProduct(String sku) {
        if (null == sku)
            return null;
        // Returns null both for an unknown SKU and for a known SKU whose details have not arrived,
        // because queryProducts creates a ProductRecord before onProductDataResponse fills its
        // product.
        ProductRecord record = products.get(sku);
        if (record == null) {
            return null;
        }
        return record.product;
    }

    /** 使用Amazon的ReceiptId和amazonUserId获得收据。*/
    public synchronized Receipt getReceipt(String receiptId, String amazonUserId) {
        if (null == receiptId)
            return null;
        PurchaseRecord record = purchases.get(receiptId);
        // A receipt recorded for a different user, or with no user, is treated as absent, so the
        // receipt ID alone is not enough to read it back.
        if (null == record || null == record.userId || !record.userId.equals(amazonUserId))
            return null;
        return record.receipt;
    }

    /** 将收据记录为PAID状态 */
    public synchronized void recordPurchases(String amazonUserId, List<Receipt> receipts) {
        for (Receipt receipt : receipts) {
            String receiptId = receipt.getReceiptId();
            // Receipts without an ID cannot be keyed and are skipped without notice.
            if (receiptId == null) {
                continue;
            }
            // Reuses an existing record, so receiving the same receipt again overwrites it and
            // sets its state back to PAID instead of adding a second entry.
            PurchaseRecord purchase = purchases.get(receiptId);
            if (purchase == null)
                purchase = new PurchaseRecord();
            purchase.userId = amazonUserId;
            purchase.receipt = receipt;
            purchase.state = PurchaseState.PAID;
            Log.d("IapRepository", "updatePurchase: receipt json:" + receipt.toJSON());
            if (products.containsKey(receipt.getSku())) {
                ProductRecord productRecord = products.get(receipt.getSku());
            }
            purchases.put(receiptId, purchase);
        }
    }

    public boolean isConnected() {
        // Shows the disconnect toast as a side effect, so calling this only to test the state
        // still shows the message.
        if (userId == null) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_amazoniap_disconnect,"qc_sdk_android_amazoniap_disconnect"));
            return false;
        }
        return true;
    }

    /** 设置收据的用户和状态 */
    public synchronized boolean setPurchaseState(String receiptId, String amazonUserId, PurchaseState purchaseState) {
        if (null == receiptId)
            return false;
        PurchaseRecord purchase = purchases.get(receiptId);
        // A missing record is created here, so this returns false only for a null receipt ID; a
        // new record keeps a null receipt, and an existing one keeps its receipt.
        if (purchase == null)
            purchase = new PurchaseRecord();
        purchase.userId = amazonUserId;
        purchase.state = purchaseState;
        purchases.put(receiptId, purchase);
        return true;
    }

    /**
     * 代表一个产品。
     */
    public static class PurchaseRecord {
        public String userId;                        // user id who made the purchase
        public PurchaseState state = PurchaseState.UNKNOWN;        // purchase state
        public Receipt receipt = null;                // receipt provided by Amazon's billing server
    }

    /**
     * 代表一个产品。
     */
    public class ProductRecord {
        public List<String> skus;                                                // checked against the user's marketplace
        public Product product = null;                                            // product object provided by Amazon's billing server
    }
}
