/*
 * Runs on the UI thread after the init language config loaded. It logs the language version,
 * constant and URL held in AppConfig, then uses AppConfig.checkVerified to pick the next init
 * step. Both choices get the activity and params stored in the callback.
 */
package com.privirix.qcsdk.abroad;

import android.util.Log;

import com.privirix.qcsdk.auth.AppConfig;

public class InitLanguageConfigTask implements Runnable {
    public final InitLanguageCallback callback;

    public InitLanguageConfigTask(InitLanguageCallback c) {
        this.callback = c;
    }

    @Override
    public void run() {
        Log.i("QCPlatformEx", "initLanguageConfig QCSDKConfig.lang_version: " + AppConfig.langVersion + ", QCSDKConfig.lang_const: " + AppConfig.langConst + ", QCSDKConfig.lang_url: " + AppConfig.langUrl);
        // When set, the verification check comes first; otherwise init goes straight to showing
        // privacy.
        if (AppConfig.checkVerified) {
            this.callback.platform.initGetCheckVerified(this.callback.activity, this.callback.params);
        } else {
            this.callback.platform.initShowPrivacy(this.callback.activity, this.callback.params);
        }
    }

}
