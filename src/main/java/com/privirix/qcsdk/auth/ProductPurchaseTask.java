package com.privirix.qcsdk.auth;

import com.amazon.device.iap.model.Product;

/**
 * Carries one product to AmazonIapManager.purchaseImpl so the purchase can be started later as a
 * Runnable.
 */
public class ProductPurchaseTask implements Runnable {
    public final AmazonIapManager owner;
    public final Product product;

    public ProductPurchaseTask(AmazonIapManager amazonIapManager, Product product) {
        this.owner = amazonIapManager;
        this.product = product;
    }

    @Override
    public void run() {
        AmazonIapManager.purchaseImpl(this.owner, this.product);
    }
}
