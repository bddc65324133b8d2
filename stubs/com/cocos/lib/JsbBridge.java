// Stand-in for the Cocos Creator engine's JsbBridge (the engine itself is not here). It plays the game
// script's part: callByScript hands a "Wrapper.method" call to the callback that native code registered,
// and every event that native code sends to the script is printed and kept in `sent`.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JsbBridge {

    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    /** Every event sent to the script, as "name arg", in the order sent. */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private static ICallback callback;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    /** What the script does to call native code. Dropped, as by the engine, when nothing is registered. */
    public static void callByScript(String arg0, String arg1) {
        if (callback != null) {
            callback.onScript(arg0, arg1);
        }
    }

    public static void sendToScript(String arg0, String arg1) {
        String event = arg0 + " " + arg1;
        sent.add(event);
        System.out.println("[script] onNative " + event);
    }
}
