/*
 * Per-SKU cache of Play Billing state in the shared instance: details, purchase, availability, a
 * progress value and whether the SKU is in-app rather than a subscription. Entries are created
 * lazily by whichever setter first sees a SKU, and the getters return null, or true for isInApp,
 * when none exists. Type decisions prefer the SkuDetails type string over the stored inApp flag.
 */
package com.privirix.qcsdk.auth;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Hashtable;
import java.util.List;

public final class SkuCache {
    public static SkuCache instance = new SkuCache();

    public Hashtable<String, SkuEntry> entries = new Hashtable<>();

    public class SkuEntry {
        public boolean inApp = true;
        public boolean available = false;
        public SkuDetails skuDetails = null;
        public Purchase purchase = null;
        public long progress = 0;
    }

    public SkuDetails getSkuDetails(String sku) {
        if (null == sku) return null;
        SkuEntry entry = entries.get(sku);
        if (null != entry) return entry.skuDetails;

        return null;
    }

    public synchronized Purchase getPurchase(String sku) {
        if (null == sku) return null;
        SkuEntry entry = entries.get(sku);
        if (null != entry) return entry.purchase;

        return null;
    }

    public synchronized void setProgress(String sku, long progress) {
        if (null == sku) return;

        SkuEntry entry = entries.get(sku);
        if (null == entry) entry = new SkuEntry();

        // Progress is capped at 100, so 150 becomes 100; values below 0 are stored unchanged.
        if (progress > 99) {
            entry.progress = 100;
        } else {
            entry.progress = progress;
        }

        entries.put(sku, entry);
    }

    public synchronized void setAvailable(String sku, boolean available) {
        if (null == sku) return;

        SkuEntry entry = entries.get(sku);
        if (null == entry) entry = new SkuEntry();
        entry.available = available;
        entries.put(sku, entry);
    }

    public void setSkuDetails(String sku, SkuDetails skuDetails) {
        if (null == sku) return;

        SkuEntry entry = entries.get(sku);
        if (null == entry) entry = new SkuEntry();

        entry.skuDetails = skuDetails;
        // skuDetails must be non-null here because its type is read at once.
        entry.inApp = "inapp".equals(skuDetails.getType());
        entries.put(sku, entry);
    }

    /**
     * Takes inApp from the details type when known, else from the default, e.g. no details and
     * false marks the SKU as a subscription.
     */
    public synchronized void resolveInApp(String sku, boolean defaultToInapp) {
        if (null == sku) return;

        SkuEntry entry = entries.get(sku);
        if (null == entry) entry = new SkuEntry();

        if (null != entry.skuDetails)
            entry.inApp = "inapp".equals(entry.skuDetails.getType());
        else
            entry.inApp = defaultToInapp;
        entries.put(sku, entry);
    }

    /**
     * A null list clears the purchase of every entry; a list only overwrites the SKUs it names, so
     * unlisted entries keep their earlier purchase, and a purchase covering several SKUs is stored
     * under each.
     */
    public synchronized void updatePurchases(List<Purchase> purchases) {
        if (null == purchases) {
            for (SkuEntry entry : entries.values())
                entry.purchase = null;
        }
        else {
            for (Purchase purchase : purchases) {
                for (String sku : purchase.getSkus()) {
                    if (null == sku) continue;

                    SkuEntry entry = entries.get(sku);
                    if (null == entry) {
                        entry = new SkuEntry();
                    }

                    entry.purchase = purchase;
                    entries.put(sku, entry);
                }
            }
        }
    }

    /**
     * Unknown or null SKUs count as in-app.
     */
    public synchronized boolean isInApp(String sku) {
        if (null == sku) return true;

        SkuEntry entry = entries.get(sku);
        if (null == entry) return true;

        if (null != entry.skuDetails)
            return "inapp".equals(entry.skuDetails.getType());

        return entry.inApp;
    }
}
