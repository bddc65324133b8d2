/*
 * Writes a state into a purchase result object and delivers it to the default callback's
 * iabPurchaseCallback on the UI thread.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResultCallback implements ResultCallback {
    public final JSONObject result;
    public final int state;

    public PurchaseResultCallback(JSONObject result, int state) {
        this.result = result;
        this.state = state;
    }

    @Override
    public void onResult(Object response) {
        try {
            // A null response records the state given at construction, and any non-null response
            // records 0; for example, state 5 with a null response stores 5.
            if (response == null) {
                this.result.put("state", state);
            } else {
                this.result.put("state", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same result object is delivered; if the put failed, it is still sent, just without
        // the state key.
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                CallbackRegistry.getDefaultCallback().iabPurchaseCallback(result);
            }
        });
    }
}
