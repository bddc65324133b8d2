// Stand-in for Amazon In-App Purchasing's FulfillmentResult: whether a receipt's item was delivered.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
