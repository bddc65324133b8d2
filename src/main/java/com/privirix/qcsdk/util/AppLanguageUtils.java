package com.privirix.qcsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app language. It is kept as a code (en, zh_TW, en_AU ...) under the default-preferences key
 * qc_language_change once the game or the server picks one; the server knows each code by its tag
 * (en-us, zh-tw, en-au ...), which is sent as Accept-Language.
 */
public final class AppLanguageUtils {
    /**
     * Language code to server tag.
     */
    public static Map<String, String> mAllUrlLanguages = new LinkedHashMap<>();

    static {
        mAllUrlLanguages.put("en", "en-us");
        mAllUrlLanguages.put("en_AU", "en-au");
        mAllUrlLanguages.put("zh_CN", "zh-cn");
        mAllUrlLanguages.put("zh_TW", "zh-tw");
        mAllUrlLanguages.put("ja", "ja-jp");
        mAllUrlLanguages.put("th", "th-th");
        mAllUrlLanguages.put("id", "id-id");
        mAllUrlLanguages.put("vi", "vi-vn");
        mAllUrlLanguages.put("de", "de-de");
        mAllUrlLanguages.put("es", "es-es");
        mAllUrlLanguages.put("fr", "fr-fr");
        mAllUrlLanguages.put("it", "it-it");
        mAllUrlLanguages.put("pt", "pt-pt");
        mAllUrlLanguages.put("ko", "ko-kr");
    }

    private AppLanguageUtils() {
    }

    /**
     * Puts the language's locale into the context's resources, so that texts looked up through
     * them come in that language.
     */
    public static void changeAppLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getLocale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The code of the app language: the one stored, else the code of the tag the device and the
     * edition prefer (ActivityUtil.getServerPreferLang).
     */
    public static String getAppLanguage(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString("qc_language_change", "");
        if (!TextUtils.isEmpty(language)) {
            return language;
        }
        String tag = ActivityUtil.getServerPreferLang();
        for (Map.Entry<String, String> entry : mAllUrlLanguages.entrySet()) {
            if (entry.getValue().equals(tag)) {
                return entry.getKey();
            }
        }
        return "en";
    }

    /**
     * The server tag of the app language.
     */
    public static String getCurAppLanguage() {
        String tag = mAllUrlLanguages.get(PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", ""));
        return TextUtils.isEmpty(tag) ? ActivityUtil.getServerPreferLang() : tag;
    }

    /**
     * "zh_TW" gives the locale zh-TW, "ja" the locale ja.
     */
    public static Locale getLocale(String language) {
        String[] parts = language.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
