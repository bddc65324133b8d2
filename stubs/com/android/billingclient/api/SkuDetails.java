// Stand-in for Google Play Billing's SkuDetails: a product read from its JSON, with the keys
// productId, type ("inapp" or "subs"), price, price_amount_micros, price_currency_code, description.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    /** The original JSON. */
    public String a() {
        return originalJson;
    }

    /** The formatted price. */
    public String b() {
        return json.optString("price");
    }

    /** The price in micros. */
    public long c() {
        return json.optLong("price_amount_micros");
    }

    /** The currency code. */
    public String d() {
        return json.optString("price_currency_code");
    }

    /** The product id. */
    public String e() {
        return json.optString("productId");
    }

    /** The description. */
    public String f() {
        return json.optString("description");
    }

    public String getSku() {
        return e();
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getType() {
        return json.optString("type");
    }
}
