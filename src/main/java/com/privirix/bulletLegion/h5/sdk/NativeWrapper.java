/*
 * Base for the script-facing wrappers. It holds the host activity weakly and dispatches each
 * script call to a method of the same name by reflection. Subclasses call initWrapper, which
 * stores the activity; they also register themselves with NativeBridge.
 */
package com.privirix.bulletLegion.h5.sdk;

import android.app.Activity;

import com.cocos.lib.JsbBridge;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class NativeWrapper implements JsbBridge.ICallback {

    /**
     * Starts empty, so get() returns null before initWrapper. The weak reference keeps the static
     * wrapper singletons from holding an activity alive.
     */
    protected WeakReference<Activity> activityRef = new WeakReference<Activity>(null);

    protected NativeWrapper() {
    }

    public void initWrapper(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    // Invokes the public method named methodName taking a single String argument
    @Override
    public void onScript(String methodName, String arg) {
        try {
            // getMethod finds only public methods, including inherited ones, with exactly one
            // String parameter. An unknown name, a wrong signature or an exception thrown inside
            // the method is caught and printed, and nothing is sent back to scripts.
            Method method = this.getClass().getMethod(methodName, String.class);
            method.invoke(this, arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
