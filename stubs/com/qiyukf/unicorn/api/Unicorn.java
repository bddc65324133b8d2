// Stand-in for Qiyu's Unicorn customer-service chat: an empty service. It records what it is given
// (`calls`, one line a call, and the last user info, options, image loader and listener) and answers
// that there are no unread messages; no message ever arrives, so the unread-count listener never fires.
package com.qiyukf.unicorn.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Unicorn {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static YSFOptions options;
    public static UnicornImageLoader imageLoader;
    public static YSFUserInfo userInfo;
    public static UnreadCountChangeListener unreadCountListener;

    private Unicorn() {
    }

    public static void config(Context context, String appKey, YSFOptions ysfOptions, UnicornImageLoader imageLoader) {
        options = ysfOptions;
        Unicorn.imageLoader = imageLoader;
        calls.add("config " + appKey);
    }

    public static void initSdk() {
        calls.add("initSdk");
    }

    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        unreadCountListener = add ? listener : null;
        calls.add("addUnreadCountChangeListener " + add);
    }

    public static int getUnreadCount() {
        return 0;
    }

    public static void setUserInfo(YSFUserInfo info) {
        userInfo = info;
        calls.add("setUserInfo " + (info == null ? null : info.userId));
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        calls.add("openServiceActivity " + title + " " + source.uri + " " + source.title + " " + source.custom
                + " robotFirst=" + source.robotFirst + " robotId=" + source.robotId);
    }

    public static void setLocalLanguage(String language, String country) {
        calls.add("setLocalLanguage " + language + " " + country);
    }

    public static void clearCache() {
        calls.add("clearCache");
    }

    public static void logout() {
        userInfo = null;
        calls.add("logout");
    }
}
