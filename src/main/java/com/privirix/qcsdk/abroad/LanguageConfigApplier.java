/*
 * Runs on the UI thread after a non-null language result. It logs the AppConfig language version,
 * constant and URL, then tells the platform to switch to the language the callback carries.
 */
package com.privirix.qcsdk.abroad;

import android.util.Log;

import com.privirix.qcsdk.auth.AppConfig;

public class LanguageConfigApplier implements Runnable {

    public final LanguageChangeCallback callback;

    public LanguageConfigApplier(LanguageChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Log.i("QCPlatformEx", "initLanguageConfig QCSDKConfig.lang_version: " + AppConfig.langVersion
                + ", QCSDKConfig.lang_const: " + AppConfig.langConst
                + ", QCSDKConfig.lang_url: " + AppConfig.langUrl);
        callback.platform.changeAppLanguageConfig(callback.language);
    }
}
