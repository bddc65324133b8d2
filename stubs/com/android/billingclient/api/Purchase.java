// Stand-in for Google Play Billing's Purchase: a purchase read from its JSON, with the keys orderId,
// purchaseToken, purchaseState (1 purchased, 2 pending), acknowledged, autoRenewing and productIds
// (an array). The stand-in service never makes one; only a test does.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    /** The order id. */
    public String a() {
        return json.optString("orderId");
    }

    /** The original JSON. */
    public String b() {
        return originalJson;
    }

    /** The product ids, as g(). */
    public ArrayList<String> c() {
        return g();
    }

    /** The purchase state. */
    public int d() {
        return json.optInt("purchaseState");
    }

    /** The purchase token. */
    public String e() {
        return json.optString("purchaseToken");
    }

    /** The signature. */
    public String f() {
        return signature;
    }

    /** The product ids. */
    public ArrayList<String> g() {
        ArrayList<String> skus = new ArrayList<String>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            skus.add(ids.optString(i));
        }
        return skus;
    }

    /** Whether the purchase is acknowledged. */
    public boolean h() {
        return json.optBoolean("acknowledged");
    }

    /** Whether the subscription renews. */
    public boolean i() {
        return json.optBoolean("autoRenewing");
    }

    public ArrayList<String> getSkus() {
        return g();
    }
}
