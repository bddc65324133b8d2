/*
 * Routes calls between the Cocos script layer and Java. init registers a JsbBridge callback that
 * receives each script call, moves it to the activity's UI thread and dispatches it by its
 * "Receiver.method" name to a handler in onScriptCallbacks. sendToScript sends outgoing messages
 * on the game thread. Handlers must be registered (the wrappers do it in initWrapper) before
 * scripts call them; otherwise the call is only logged as unhandled.
 */
package com.privirix.bulletLegion.h5;

import android.app.Activity;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridge;

import java.util.HashMap;
import java.util.Map;

public class NativeBridge {

    private static final String TAG = "NativeBridge";

    /**
     * Created eagerly at class load, so getInstance never returns null and every caller shares the
     * same handler map.
     */
    private static NativeBridge instance = new NativeBridge();

    /**
     * Keys must equal the text before the first dot of an incoming name. A second put with the
     * same key replaces the earlier handler.
     */
    public Map<String, JsbBridge.ICallback> onScriptCallbacks = new HashMap<>();

    private NativeBridge() {
    }

    public static NativeBridge getInstance() {
        return instance;
    }

    private void onScript(String name, String arg) {
        // The name must contain a dot and only the first two segments are used:
        // "AndroidWrapper.alert" becomes handler key "AndroidWrapper" and method "alert".
        String[] parts = name.split("\\.");
        JsbBridge.ICallback callback = onScriptCallbacks.get(parts[0]);
        if (callback != null) {
            callback.onScript(parts[1], arg);
        } else {
            Log.w(TAG, "Unhandled native method " + name);
        }
    }

    public void init(final Activity activity) {
        // This callback receives every script-to-native call for the activity passed here.
        JsbBridge.setCallback(new JsbBridge.ICallback() {
            @Override
            public void onScript(final String name, final String arg) {
                // Dispatch script calls on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Running on the UI thread lets handlers build views directly, as
                        // AndroidWrapper.alert does with its dialog.
                        NativeBridge.this.onScript(name, arg);
                    }
                });
            }
        });
    }


    public void sendToScript(final String name, final String arg) {
        // Posting to the game thread lets UI-thread code and SDK callbacks call sendToScript
        // directly.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                JsbBridge.sendToScript(name, arg);
            }
        });

    }
}
