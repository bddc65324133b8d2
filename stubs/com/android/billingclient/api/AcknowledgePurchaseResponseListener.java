// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: hears an acknowledge's answer.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
