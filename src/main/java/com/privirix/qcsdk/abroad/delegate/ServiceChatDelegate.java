/*
 * Process-wide singleton that holds chat adapters keyed by channel name. Most calls, such as
 * logout, setUserInfo and updateLanguage, go to every adapter in HashMap iteration order. Only
 * init and onAppCreate catch an adapter's exception so the others still run. openServiceChat
 * targets one adapter by name, getServiceMsgUnreadCount reads a single adapter, and setSDKCallback
 * hands the game's QCSDKCallback to each adapter registered at that moment.
 */
package com.privirix.qcsdk.abroad.delegate;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.privirix.qcsdk.abroad.QCSDKCallback;
import com.privirix.qcsdk.abroad.misc.IServiceChatAdapter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 客服功能封装工具类.
 */
public class ServiceChatDelegate {
    private final static String TAG = "ServiceChatDelegate";

    static private ServiceChatDelegate sInstance = new ServiceChatDelegate();
    private HashMap<String, IServiceChatAdapter> mImplList = new HashMap<>();

    static public ServiceChatDelegate getInstance() {
        return sInstance;
    }

    private ServiceChatDelegate() {
    }

    /**
     * Only the first adapter is asked.
     */
    public int getServiceMsgUnreadCount() {
        // HashMap order is not registration order, so with two adapters either may answer; with
        // none the count is 0.
        Iterator<IServiceChatAdapter> it = mImplList.values().iterator();
        if (it.hasNext()) {
            IServiceChatAdapter impl = it.next();
            return impl.getServiceMsgUnreadCount();
        }
        return 0;
    }

    public void init(Context context, JSONObject info) {
        Iterator<IServiceChatAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IServiceChatAdapter impl = it.next();
            try {
                Log.i(TAG, "init: " + impl.getServiceChannelName());
                impl.init(context, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no try block, an exception from one adapter means the adapters after it never get
     * logout.
     */
    public void logout() {
        Iterator<IServiceChatAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IServiceChatAdapter impl = it.next();
            impl.logout();
        }
    }

    public void onAppCreate(Context context, JSONObject info) {
        Iterator<IServiceChatAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IServiceChatAdapter impl = it.next();
            try {
                Log.i(TAG, "onAppCreate: " + impl.getServiceChannelName());
                impl.onAppCreate(context, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the chat of one channel ("qiyu", "aihelp"); a channel with no adapter only logs.
     */
    public void openServiceChat(Activity activity, String channel, JSONObject info) {
        // Lookup is by exact, case-sensitive key; a null channel finds only an adapter registered
        // under a null name.
        IServiceChatAdapter impl = mImplList.get(channel);
        if (impl != null) {
            impl.showConversation(activity, info);
        } else {
            // Concatenating with "" prints a null channel as "null" instead of throwing.
            Log.w(TAG, "" + channel + " not registered");
        }
    }

    /**
     * 注册客服SDK封装类
     */
    public void register(IServiceChatAdapter impl) {
        // A second adapter with the same name replaces the first, so it is the one openServiceChat
        // reaches.
        mImplList.put(impl.getServiceChannelName(), impl);
    }

    public void setPushTokenAndPlatform(String pushToken, String platform) {
        Iterator<IServiceChatAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IServiceChatAdapter impl = it.next();
            impl.setPushTokenAndPlatform(pushToken, platform);
        }
    }

    /**
     * An adapter registered after this call does not receive the callback unless it is set again.
     */
    public void setSDKCallback(QCSDKCallback qcsdkCallback) {
        Iterator<IServiceChatAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IServiceChatAdapter impl = it.next();
            impl.setSDKCallback(qcsdkCallback);
        }
    }

    public void setUserInfo(JSONObject info) {
        Iterator<IServiceChatAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IServiceChatAdapter impl = it.next();
            impl.setUserInfo(info);
        }
    }

    public void updateLanguage(String language) {
        Iterator<IServiceChatAdapter> it = mImplList.values().iterator();
        while (it.hasNext()) {
            IServiceChatAdapter impl = it.next();
            impl.updateLanguage(language);
        }
    }
}
