package com.privirix.qcsdk.auth;

/**
 * Posted by verifyGooglePurchase when a purchase is owned but its SkuDetails are not cached yet.
 * After the delay it queries the unfinished purchases again, so they reach the game once more and
 * the game verifies them again, by then with the details that were re-queried meanwhile.
 */
public class PurchaseRetryTask implements Runnable {

    @Override
    public void run() {
        CallbackDispatcher.queryAllUpdates();
    }
}
