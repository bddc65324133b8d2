/*
 * Registry that fans push-notification calls out to every installed push provider adapter, stored
 * by channel name in one shared singleton. registerServiceImpls finds optional providers by class
 * name through reflection and asks each one to register. After that, the lifecycle, alias, tag and
 * notification methods loop over all adapters, while getRegistrationID and getUserId read only the
 * first adapter the map yields. Only init and onAppCreate catch exceptions per adapter; in the
 * other loops, one throwing adapter stops the adapters after it from being called.
 */
package com.privirix.qcsdk.abroad.delegate;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.privirix.qcsdk.abroad.misc.IPushAdapter;
import com.privirix.qcsdk.auth.DeviceInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 推送功能封装工具类.
 */
public class PushDelegate {
    private final static String TAG = "PushDelegate";

    static private PushDelegate sInstance = new PushDelegate();
    /**
     * Keyed by getPushChannelName, so a second adapter with the same name replaces the first.
     * Iteration follows HashMap order, not registration order.
     */
    private HashMap<String, IPushAdapter> mImplList = new HashMap<>();

    public void setAlias(Context context) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            // Every adapter gets the same alias: the device id that DeviceInfo returns for the
            // application context.
            impl.setAlias(DeviceInfo.getUniqueId(context.getApplicationContext()));
        }
    }

    public void setAlias(String alias) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.setAlias(alias);
        }
    }

    static public PushDelegate getInstance() {
        return sInstance;
    }
    /**
     * Private, so the eager sInstance is the only registry.
     */
    private PushDelegate() {
    }

    public void addTags(String tags) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.addTags(tags);
        }
    }

    public void cleanTags() {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.cleanTags();
        }
    }

    public void clearAllNotifications() {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.clearAllNotifications();
        }
    }

    public void clearLocalNotifications(int nid) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.clearLocalNotifications(nid);
        }
    }

    public void deleteAlias() {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.deleteAlias();
        }
    }

    public void deleteTags(String tags) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.deleteTags(tags);
        }
    }

    public void getAlias() {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.getAlias();
        }
    }

    public void getAllTags() {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.getAllTags();
        }
    }

    public String getRegistrationID() {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        // Only one adapter answers. With two registered, which one depends on HashMap order; with
        // none, the result is the empty string.
        if (it.hasNext()) {
            IPushAdapter impl = it.next();
            return impl.getRegistrationID();
        }
        return "";
    }

    public String getUserId() {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        // Follows the same first-adapter rule as getRegistrationID.
        if (it.hasNext()) {
            IPushAdapter impl = it.next();
            return impl.getUserId();
        }

        return "";
    }

    public void init(Context context) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            // Each adapter is tried on its own, so a failing init is printed and the rest still
            // initialize.
            try {
                Log.i(TAG, "init: " + impl.getPushChannelName());
                impl.init(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Adapters registered after this call are never initialized by it, so registerServiceImpls
        // or register must come first; onAppCreate has the same rule.
        Log.i(TAG, "init return");
    }

    public void logEvent(String eventName) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.logEvent(eventName);
        }
    }

    public void onAppCreate(Context context) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            try {
                Log.i(TAG, "onAppCreate: " + impl.getPushChannelName());
                impl.onAppCreate(context);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        Log.i(TAG, "onAppCreate return");
    }

    /**
     * Pause and resume take the Activity rather than a Context and reach every adapter without an
     * exception guard.
     */
    public void onPause(Activity activity) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.onResume(activity);
        }
    }

    public void queryTag(String tag) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.queryTag(tag);
        }
    }

    /**
     * 注册推送SDK封装类
     */
    public void register(IPushAdapter impl) {
        // The channel name is read once, at registration, to choose the map key.
        mImplList.put(impl.getPushChannelName(), impl);
    }

    /**
     * 注册推送SDK封装类
     * 这里需要注意的时，sdk里并没有这里SDK依赖。所以对应的Service类不能引用。
     */
    public void registerServiceImpls() {
        // Each name is tried in turn; a missing class is logged as a warning and skipped, so an
        // app may ship none, one or both providers.
        final String[] list = {
                "com.privirix.qcsdk.abroad.jpush.JPushDelegateImpl",
                "com.privirix.qcsdk.abroad.firebase.fcm.FirebaseManager",
        };

        int i = 0;
        int size = list.length;
        while (i < size) {
            String clazzName = list[i];

            try {
                Class<?> clazz = Class.forName(clazzName);

                // The class must expose a public static no-argument getInstance, which is invoked
                // with a null receiver, and the returned object must have a public no-argument
                // register. Any other reflection failure is printed, and the loop moves on to the
                // next name.
                Method method = clazz.getMethod("getInstance");
                Object instance = method.invoke(null);

                if (instance != null) {
                    method = clazz.getMethod("register");
                    method.invoke(instance);
                }
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "" + clazzName + " not found");
            } catch (Exception e) {
                e.printStackTrace();
            }

            ++i;
        }
    }

    public void requestPermission(Activity activity) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            // Both permission methods forward the same Activity to every adapter in map order.
            impl.requestPermission(activity);
        }
    }

    public void requestRequiredPermission(Activity activity) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.requestRequiredPermission(activity);
        }
    }

    public void setChannel(String channelId) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.setChannel(channelId);
        }
    }

    public void setLatestNotificationNumber(int num) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.setLatestNotificationNumber(num);
        }
    }

    public void setMobileNumber(String mobileNumber) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.setMobileNumber(mobileNumber);
        }
    }

    public void setReportLog(boolean report) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.setReportLog(report);
        }
    }

    public void setTags(String tags) {
        Iterator<IPushAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IPushAdapter impl = it.next();
            impl.setTags(tags);
        }
    }
}
