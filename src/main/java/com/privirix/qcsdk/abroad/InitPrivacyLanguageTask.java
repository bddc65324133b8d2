/*
 * Applies the audit language in AppConfig.auditLanguage, if there is one, then continues init with
 * initShowPrivacy. The lowercase hyphenated code is mapped to a locale-style tag and passed to
 * QCPlatform.changeAppLanguage. Codes outside the table leave the language unchanged.
 * initShowPrivacy runs on every path, including when the change throws.
 */
package com.privirix.qcsdk.abroad;

import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.auth.AppConfig;

public class InitPrivacyLanguageTask implements Runnable {
    public final InitPrivacyLanguageCallback callback;

    public InitPrivacyLanguageTask(InitPrivacyLanguageCallback c) {
        this.callback = c;
    }

    @Override
    public void run() {
        Log.i("QCPlatformEx", "QCSDKConfig.enAU_audit: " + AppConfig.auditLanguage);
        // TextUtils.isEmpty covers both null and "", so either skips the mapping.
        if (!TextUtils.isEmpty(AppConfig.auditLanguage)) {
            try {
                // Most codes keep only the language part ("ja-jp" → "ja"). Chinese and Australian
                // English keep the region in underscore form ("zh-tw" → "zh_TW", "en-au" →
                // "en_AU"). Matching is exact and case-sensitive, so "ZH-TW" maps to nothing.
                String language = null;
                if (AppConfig.auditLanguage.equals("zh-tw")) {
                    language = "zh_TW";
                } else if (AppConfig.auditLanguage.equals("zh-cn")) {
                    language = "zh_CN";
                } else if (AppConfig.auditLanguage.equals("ja-jp")) {
                    language = "ja";
                } else if (AppConfig.auditLanguage.equals("th-th")) {
                    language = "th";
                } else if (AppConfig.auditLanguage.equals("id-id")) {
                    language = "id";
                } else if (AppConfig.auditLanguage.equals("vi-vn")) {
                    language = "vi";
                } else if (AppConfig.auditLanguage.equals("en-us")) {
                    language = "en";
                } else if (AppConfig.auditLanguage.equals("en-au")) {
                    language = "en_AU";
                } else if (AppConfig.auditLanguage.equals("de-de")) {
                    language = "de";
                } else if (AppConfig.auditLanguage.equals("es-es")) {
                    language = "es";
                } else if (AppConfig.auditLanguage.equals("fr-fr")) {
                    language = "fr";
                } else if (AppConfig.auditLanguage.equals("it-it")) {
                    language = "it";
                } else if (AppConfig.auditLanguage.equals("pt-pt")) {
                    language = "pt";
                } else if (AppConfig.auditLanguage.equals("ko-kr")) {
                    language = "ko";
                }
                // Still null here means the code was not in the table, so no language change is
                // made.
                if (!TextUtils.isEmpty(language)) {
                    QCPlatform.getInstance().changeAppLanguage(language);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached whether a language was applied, skipped or failed.
        this.callback.platform.initShowPrivacy(this.callback.activity, this.callback.params);
    }

}
