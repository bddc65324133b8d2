// Stand-in for Amazon In-App Purchasing's PurchasingService: an Appstore that answers unpaid. The
// user is a local one made from the device; product data answers with what `catalogue` holds (nothing
// unless a test puts products there), a purchase fails, purchase updates are the receipts that
// `receipts` holds (none unless a test puts some there), and fulfilments are noted in `fulfilled`
// (a fulfilled receipt is no longer an update). Every answer goes to the registered listener,
// posted to the main looper. A test makes a purchase pay only by its own code, e.g. by handing a
// successful PurchaseResponse to `listener`, the PurchasingListener the code registered.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PurchasingService {

    /** The store's products by sku: empty unless a test puts some here. */
    public static final Map<String, Product> catalogue = new ConcurrentHashMap<String, Product>();
    /** Every notifyFulfillment, as "receiptId result". */
    public static final List<String> fulfilled = Collections.synchronizedList(new ArrayList<String>());
    /** Receipts of the user not fulfilled yet: empty unless a test puts some here. */
    public static final List<Receipt> receipts = new CopyOnWriteArrayList<Receipt>();

    public static PurchasingListener listener;
    private static UserData user;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        user = new UserData("amazon-" + (device != null ? device : Build.DEVICE), "US");
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        post(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, user));
            }
        });
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final Map<String, Product> found = new HashMap<String, Product>();
        final Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                found.put(sku, catalogue.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable));
            }
        });
        return id;
    }

    /** The receipts not fulfilled yet, in one page. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final List<Receipt> found = new ArrayList<Receipt>(receipts);
        post(new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                        user, found, false));
            }
        });
        return id;
    }

    /** The purchase fails: no receipt. */
    public static RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        post(new Runnable() {
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, user, null));
            }
        });
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        fulfilled.add(receiptId + " " + result);
        for (Receipt receipt : receipts) {
            if (receipt.getReceiptId().equals(receiptId)) {
                receipts.remove(receipt);
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
