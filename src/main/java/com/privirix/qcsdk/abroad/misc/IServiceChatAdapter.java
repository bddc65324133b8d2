/*
 * Contract driven by ServiceChatDelegate: getServiceChannelName is the registry key that
 * openServiceChat matches. Exceptions from init and onAppCreate are caught there, and only one
 * adapter's getServiceMsgUnreadCount is read, whichever the map iterates first.
 */
package com.privirix.qcsdk.abroad.misc;

import android.app.Activity;
import android.content.Context;

import com.privirix.qcsdk.abroad.QCSDKCallback;

import org.json.JSONObject;

/**
 * A customer-service chat SDK, registered with ServiceChatDelegate under its channel name.
 */
public interface IServiceChatAdapter {
    void clearCache();

    String getServiceChannelName();

    int getServiceMsgUnreadCount();

    void init(Context context, JSONObject info);

    void logout();

    void onAppCreate(Context context, JSONObject info);

    void setPushTokenAndPlatform(String pushToken, String platform);

    void setSDKCallback(QCSDKCallback qcsdkCallback);

    void setUserInfo(JSONObject info);

    void showConversation(Activity activity, JSONObject info);

    void updateLanguage(String language);
}
