/*
 * Adapts the Unicorn customer-service chat library to IServiceChatAdapter through one eagerly
 * created singleton. onAppCreate configures the library with notification, UI and event-handling
 * options. init then starts the library and registers a listener that forwards unread-message
 * counts to the QCSDKCallback stored by setSDKCallback. setUserInfo pushes a user profile as a
 * JSON array of key/label/value items, and showConversation opens the chat screen. The robot-first
 * flag is shared state: showConversation writes it, and both openServiceChat and the staff-request
 * handler read it to decide whether a session starts with a robot.
 */
package com.privirix.qcsdk.abroad.delegate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.privirix.qcsdk.abroad.QCSDKCallback;
import com.privirix.qcsdk.abroad.misc.IServiceChatAdapter;
import com.privirix.qcsdk.util.BitmapImageLoader;
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.EventProcessFactory;
import com.qiyukf.unicorn.api.event.EventService;
import com.qiyukf.unicorn.api.event.SDKEvents;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.RequestStaffEntry;
import com.qiyukf.unicorn.api.lifecycle.SessionLifeCycleOptions;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiyuDelegate implements IServiceChatAdapter {
    /**
     * Starts as true in the constructor and is overwritten by every showConversation call.
     * RequestStaffEvent reads it later when the library raises a staff request, so the last
     * conversation's setting governs those requests.
     */
    private boolean qiyu_robotFirst;

    /**
     * Created when the class loads; with the constructor private, getInstance is the only way to
     * obtain a delegate.
     */
    private static final QiyuDelegate ourInstance = new QiyuDelegate();
    /**
     * Set by initSDK or by onAppCreate; getLocalizedString and showToast dereference it, so one of
     * those must run first.
     */
    private Context mApplicationContext;
    public static QiyuDelegate getInstance() {
        return ourInstance;
    }

    /**
     * Stays null until setSDKCallback runs; the unread listener checks it, so counts that arrive
     * earlier are dropped instead of throwing.
     */
    private QCSDKCallback cb;
    private final UnreadCountChangeListener mMsgCntListener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int count) {
            if (cb != null) {
                cb.onServiceMsgUnreadCountChanged(count);
            }
        }
    };

    /**
     * Appends one object with fields key, label and value; setUserInfo builds the whole profile
     * from these. For example, (array, "gameId", "GameID", "42") adds an object with key gameId,
     * label GameID and value 42.
     */
    private void jsonAddItem(JSONArray array, String key, String label, Object value) throws JSONException {
        JSONObject it = new JSONObject();
        it.put("key", key);
        it.put("label", label);
        it.put("value", value);
        array.put(it);
    }

    @Override
    public void clearCache(){
        Unicorn.clearCache();
    }

    /**
     * Throws a NullPointerException if called before initSDK or onAppCreate has stored a context.
     */
    public String getLocalizedString(int resId){
        return mApplicationContext.getString(resId);
    }

    @Override
    public String getServiceChannelName(){
        return "qiyu";
    }

    @Override
    public int getServiceMsgUnreadCount(){
        return getUnreadCount();
    }

    public int getUnreadCount(){
        return Unicorn.getUnreadCount();
    }

    @Override
    public void init(Context context, final JSONObject info) {
        try {
            String appKey = info.optString("appKey");
            initSDK(context, appKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the context, starts the library and subscribes mMsgCntListener so unread-count
     * changes reach cb.
     */
    public void initSDK(Context context, String appKey){
        mApplicationContext = context;
        Unicorn.initSdk();
        Unicorn.addUnreadCountChangeListener(mMsgCntListener, true);
    }

    @Override
    public void logout(){
        Unicorn.logout();
    }

    @Override
    public void onAppCreate(Context context, JSONObject info){
        try {
            String appKey = info.optString("appKey");
            onAppCreate(context, appKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the options before Unicorn.config: default status-bar notification settings, a UI
     * customization that hides the keyboard on entering a consultation and centers the title, and
     * an event factory for staff requests. BitmapImageLoader is passed to the library as its image
     * loader.
     */
    public void onAppCreate(Context context, String appKey){
        mApplicationContext = context;
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();

        UICustomization uiCustomization = new UICustomization();
        options.uiCustomization = uiCustomization;
        uiCustomization.hideKeyboardOnEnterConsult = true;
        uiCustomization.titleCenter = true;
        SDKEvents sdkEvents = new SDKEvents();
        options.sdkEvents = sdkEvents;
        // The factory is asked once per event type and supplies a handler only for type 0; every
        // other type gets null.
        sdkEvents.eventProcessFactory = new EventProcessFactory() {
            @Override
            public UnicornEventBase eventOf(int i) {
                // event type 0: a request for a human staff member
                if(i == 0){
                    return new RequestStaffEvent();
                }
                return null;
            }
        };
        Unicorn.config(context, appKey, options, new BitmapImageLoader(context));
    }

    /**
     * Robot-first starts enabled.
     */
    private QiyuDelegate() {
        qiyu_robotFirst = true;
    }

    /**
     * Builds a ConsultSource and opens the chat screen. The third source argument is "GameID_"
     * plus gameId, so gameId "42" gives "GameID_42". robotID is applied only when non-negative,
     * which means showConversation's default of -1 leaves robotId unset.
     */
    public void openServiceChat(Context context, String chatTitle, String srcName, String srcUrl, long robotID, String gameId){
        ConsultSource src = new ConsultSource(srcUrl, srcName, "GameID_" + gameId);

        src.robotFirst = qiyu_robotFirst;
        if(robotID >= 0){
            src.robotId = robotID;
        }
        // This check runs after the robotID check, so for this one package the constant replaces
        // any id the caller passed.
        if("com.privirix.snail.oversea.gz".equals(context.getPackageName())){
            src.robotId = 3415385L;
        }
        SessionLifeCycleOptions life = new SessionLifeCycleOptions();
        // Called with false before the screen opens; RequestStaffEvent calls it with true when it
        // intercepts a staff request.
        EventService.requestStaff(false);
        Unicorn.openServiceActivity(context, chatTitle, src);
    }

    public void register(){
        ServiceChatDelegate.getInstance().register(this);
    }

    public void runOnUIThread(Runnable runnable) {
        // Posts to the main looper, so the runnable runs on the UI thread, queued after pending
        // work even when the caller is already on it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void setPushTokenAndPlatform(String pushToken, String platform){
    }

    @Override
    public void setSDKCallback(QCSDKCallback qcsdkCallback) {
        cb = qcsdkCallback;
    }

    @Override
    public void setUserInfo(final JSONObject info){
        try {
            String isGuest = info.optString("isGuest");
            String sdkVer = info.optString("SDKVer");
            // The null default lets the AppVer item be left out when the field is absent; the
            // other optString calls yield an empty string instead.
            String appVer = info.optString("AppVer", null);
            String userId = info.optString("userId");
            String customId = info.optString("token");
            String gameId = info.optString("gemeId");

            YSFUserInfo userInfo = new YSFUserInfo();
            userInfo.userId = customId;

            try {
                JSONArray array = new JSONArray();
                // Each key is copied with its raw value; for example, customData {"vip":3} adds an
                // item with key vip, label vip and value 3.
                if(info.has("customData")){
                    JSONObject customData = info.optJSONObject("customData");
                    Iterator<String> it = customData.keys();
                    while (it.hasNext()){
                        String key = it.next();
                        jsonAddItem(array, key, key, customData.get(key));
                    }
                }
                jsonAddItem(array, "gameId", "GameID", gameId);
                jsonAddItem(array, "customId", "客服系统ID", customId);
                jsonAddItem(array, "isGuest", "游客账号", isGuest);
                jsonAddItem(array, "SDKVer", "SDK版本", sdkVer);
                jsonAddItem(array, "userId", "用户UID", userId);
                if(appVer != null){
                    jsonAddItem(array, "AppVer", "游戏版本", appVer);
                }
                userInfo.data = array.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Unicorn.setUserInfo(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showConversation(Activity activity, final JSONObject info){
        try {
            String chatTitle = info.optString("chatTitle");
            String srcName = info.optString("srcName");
            String srcUrl = info.optString("srcUrl", null);
            qiyu_robotFirst = info.optBoolean("robotFirst", true);
            long robotId = info.optInt("robotId", -1);
            String gemeId = info.optString("gemeId");

            this.openServiceChat(activity, chatTitle, srcName, srcUrl, robotId, gemeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; the toast is centered and uses
     * the stored application context.
     */
    public void showToast(final String msg){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(mApplicationContext, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    public  void updateLanguage(String language){
        if(TextUtils.isEmpty(language)){
            return;
        }
        String country = "";
        String lang = "";
        if("en".equals(language)){
            lang = "en";
            country = "US";
        } else if ("zh_CN".equals(language)) {
            lang = "zh";
            country = "CN";
        } else if ("zh_TW".equals(language)) {
            lang = "zh";
            country = "TW";
        } else if ("ja".equals(language)) {
            lang = "ja";
            country = "";
        } else if ("th".equals(language)) {
            lang = "th";
            country = "";
        } else if ("id".equals(language)) {
            // Indonesian is passed as "in", the older ISO code that java.util.Locale has long used
            // for it, with country ID.
            lang = "in";
            country = "ID";
        } else if ("vi".equals(language)) {
            lang = "vi";
            country = "";
        } else if ("en_AU".equals(language)) {
            lang = "en";
            country = "US";
        } else if ("de".equals(language)) {
            lang = "de";
            country = "";
        } else if ("es".equals(language)) {
            lang = "es";
            country = "";
        } else if ("fr".equals(language)) {
            lang = "fr";
            country = "";
        } else if ("it".equals(language)) {
            lang = "it";
            country = "";
        } else if ("pt".equals(language)) {
            lang = "pt";
            country = "";
        } else {
            return;
        }
        if(TextUtils.isEmpty(lang)){
            return;
        }
        Unicorn.setLocalLanguage(lang, country);
    }

    /**
     * With robot-first on, a request that is not yet robot-first is switched to robot-first and
     * reported as processed with the changed entry, and one that already is robot-first is
     * reported as not processed. With robot-first off, human-only requests are not processed; any
     * other request is intercepted and followed by EventService.requestStaff(true).
     */
    private class RequestStaffEvent implements UnicornEventBase<RequestStaffEntry> {

        @Override
        public void onEvent(RequestStaffEntry requestStaffEntry, Context context, EventCallback<RequestStaffEntry> requestStaffEntryEventCallback) {
            // Without a context nothing is reported to the callback; the entry is only logged, and
            // a null entry gets its own message so building the log line cannot throw.
            if(context == null){
                Log.e("QiyuDelegate", requestStaffEntry != null?("context null, RequestStaffEntry: " + requestStaffEntry.toString()):"context null, RequestStaffEntry: null");
                return;
            }
            if(qiyu_robotFirst){
                boolean needCallback = true;
                if(!requestStaffEntry.isRobotFirst()){
                    requestStaffEntry.setRobotFirst(true);
                }else{
                    needCallback = false;
                }
                if(needCallback){
                    requestStaffEntryEventCallback.onProcessEventSuccess(requestStaffEntry);
                }else{
                    requestStaffEntryEventCallback.onNotPorcessEvent();
                }
            }else{
                if(requestStaffEntry.isHumanOnly()){
                    requestStaffEntryEventCallback.onNotPorcessEvent();
                }else{
                    requestStaffEntryEventCallback.onInterceptEvent();
                    EventService.requestStaff(true);
                }
            }
        }
    }
}
