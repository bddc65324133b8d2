/*
 * Forwards analytics events from scripts to QCPlatform. Each call parses its string argument as a
 * JSON object and passes it to logEvent or purchaseEvent. If the JSON is malformed, the stack
 * trace is printed and the event is dropped.
 */
package com.privirix.bulletLegion.h5.sdk;

import android.app.Activity;

import com.privirix.bulletLegion.h5.NativeBridge;
import com.privirix.qcsdk.abroad.QCPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerWrapper extends NativeWrapper{

    public static AppsFlyerWrapper shared = new AppsFlyerWrapper();

    private AppsFlyerWrapper() {
    }

    @Override
    public void initWrapper(Activity activity) {
        super.initWrapper(activity);
        NativeBridge.getInstance().onScriptCallbacks.put("AppsFlyerWrapper", this);
    }

    /**
     * No-op kept so that "AppsFlyerWrapper.init" resolves by reflection.
     */
    public void init(String s) {

    }

    public void logEvent(String s) {
        try {
            JSONObject obj = new JSONObject(s);
            QCPlatform.getInstance().logEvent(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logPurchaseEvent(String s) {
        try {
            JSONObject obj = new JSONObject(s);
            QCPlatform.getInstance().purchaseEvent(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
