/*
 * Push SDK contract that covers alias and tag management, notification clearing, permission
 * requests and Activity lifecycle hooks. Tags travel as one String per call, and getAlias,
 * getAllTags and queryTag return void, so their answers cannot come back through these methods;
 * getRegistrationID, getUserId and getPushChannelName return strings directly.
 */
package com.privirix.qcsdk.abroad.misc;

import android.app.Activity;
import android.content.Context;

/**
 * A push SDK, registered with PushDelegate under its channel name.
 */
public interface IPushAdapter {
    void setAlias(String alias);

    void addTags(String tags);

    void cleanTags();

    void clearAllNotifications();

    void clearLocalNotifications(int nid);

    void deleteAlias();

    void deleteTags(String tags);

    void getAlias();

    void getAllTags();

    String getRegistrationID();

    String getUserId();

    String getPushChannelName();

    void init(Context context);

    void logEvent(String eventName);

    void onAppCreate(Context context);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void queryTag(String tag);

    void requestPermission(Activity activity);

    void requestRequiredPermission(Activity activity);

    void setChannel(String channelId);

    void setLatestNotificationNumber(int num);

    void setMobileNumber(String mobileNumber);

    void setReportLog(boolean report);

    void setTags(String tags);
}
