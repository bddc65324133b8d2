// Stand-in for Google Play Billing's BillingClient (minified member names as the SDK's callers use
// them). A billing service that answers unpaid: connecting works, product queries answer with what
// `catalogue` holds (nothing unless a test puts products there), a purchase flow ends cancelled,
// owned purchases are those `owned` holds (none unless a test puts some there), and acknowledge and
// consume answer OK; a consumed purchase is owned no more. Every answer is posted to the main looper.
// A test makes a purchase pay only by its own code, e.g. by handing a Purchase to the
// PurchasesUpdatedListener that the code set, which `purchasesUpdatedListener` keeps.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** The store's products by sku: empty unless a test puts some here. */
    public static final Map<String, SkuDetails> catalogue = new ConcurrentHashMap<String, SkuDetails>();
    /** Purchases bought and not consumed yet: empty unless a test puts some here. */
    public static final List<Purchase> owned = new CopyOnWriteArrayList<Purchase>();

    public final PurchasesUpdatedListener purchasesUpdatedListener;
    /** 0 disconnected, 2 connected, 3 closed. */
    private int state = 0;

    BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /** Enables pending purchases. */
        public Builder b() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the client. */
        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    /** Whether the client is connected. */
    public boolean f() {
        return state == 2;
    }

    /** The connection state. */
    public int d() {
        return state;
    }

    /** Ends the connection; the client is closed for good. */
    public void c() {
        state = 3;
    }

    /** Whether a feature is supported: all are. */
    public BillingResult e(String feature) {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(final BillingClientStateListener listener) {
        state = 2;
        post(new Runnable() {
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String sku : params.skus) {
            SkuDetails details = catalogue.get(sku);
            if (details != null && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /** The owned purchases of that type (the type of their product in the catalogue). */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<Purchase>();
        for (Purchase purchase : owned) {
            SkuDetails details = catalogue.get(purchase.g().isEmpty() ? "" : purchase.g().get(0));
            if (details != null && details.getType().equals(skuType)) {
                found.add(purchase);
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        for (Purchase purchase : owned) {
            if (purchase.e().equals(params.purchaseToken)) {
                owned.remove(purchase);
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /** The flow starts, and the buyer cancels it: the listener hears USER_CANCELED and no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(new Runnable() {
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
