/*
 * Process-wide singleton that fans each analytics call out to every adapter in a HashMap keyed by
 * channel name, in the map's iteration order rather than registration order. init and
 * onApplicationCreate wrap each adapter in a try block, so a failing adapter is logged and the
 * rest still run. customEvent, logEvent, purchaseEvent, onPause, onResume and stop have no such
 * guard, so an exception there skips the adapters after it and reaches the caller. An adapter
 * registered after a fan-out does not get that earlier call.
 */
package com.privirix.qcsdk.abroad.delegate;

import android.content.Context;
import android.util.Log;

import com.privirix.qcsdk.abroad.misc.IEventAdapter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 统计功能封装工具类.
 */
public class EventAdapterDelegate {
    private final static String TAG = "EventAdapterDelegate";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    static private EventAdapterDelegate sInstance = new EventAdapterDelegate();
    private HashMap<String, IEventAdapter> mImplList = new HashMap<>();

    static public EventAdapterDelegate getInstance() {
        return sInstance;
    }

    private EventAdapterDelegate() {
    }

    public void customEvent(Context context, JSONObject data) {
        Iterator<IEventAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IEventAdapter impl = it.next();
            impl.customEvent(context, data);
        }
    }

    public void init(Context context, JSONObject data) {
        Iterator<IEventAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IEventAdapter impl = it.next();
            try {
                Log.i(TAG, "init: " + impl.getEventChannelName());
                // Logging the channel name first ties any stack trace printed below to its
                // adapter.
                impl.init(context, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logEvent(Context context, JSONObject data) {
        Iterator<IEventAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IEventAdapter impl = it.next();
            impl.logEvent(context, data);
        }
    }

    public void onApplicationCreate(Context context, JSONObject data) {
        Iterator<IEventAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IEventAdapter impl = it.next();
            try {
                Log.i(TAG, "onApplicationCreate: " + impl.getEventChannelName());
                impl.onApplicationCreate(context, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPause(Context context) {
        Iterator<IEventAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IEventAdapter impl = it.next();
            impl.onPause(context);
        }
    }

    public void onResume(Context context) {
        Iterator<IEventAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IEventAdapter impl = it.next();
            impl.onResume(context);
        }
    }

    public void purchaseEvent(Context context, JSONObject data) {
        Iterator<IEventAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IEventAdapter impl = it.next();
            impl.purchaseEvent(context, data);
        }
    }

    /**
     * 注册统计SDK封装类
     */
    public void register(IEventAdapter impl) {
        // The name is read once here; registering another adapter with the same name replaces the
        // earlier one, and a null name is accepted as a HashMap key.
        mImplList.put(impl.getEventChannelName(), impl);
    }

    public void stop(Context context) {
        Iterator<IEventAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IEventAdapter impl = it.next();
            impl.stop(context);
        }
    }
}
