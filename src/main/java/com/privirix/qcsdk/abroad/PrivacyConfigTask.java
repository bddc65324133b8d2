/*
 * Runs on the UI thread after the privacy-flow language config loaded. It logs the language
 * version, constant and URL from AppConfig, then branches on AppConfig.checkVerified:
 * privacyGetCheckVerified when set, otherwise privacyShowPrivacy, both with the activity and
 * params stored in PrivacyLoadCallback.
 */
package com.privirix.qcsdk.abroad;

import android.util.Log;

import com.privirix.qcsdk.auth.AppConfig;

public class PrivacyConfigTask implements Runnable {
    public final PrivacyLoadCallback loadCallback;

    public PrivacyConfigTask(PrivacyLoadCallback lc) {
        this.loadCallback = lc;
    }

    @Override
    public void run() {
        Log.i("QCPlatformEx", "privacyLanguageConfig QCSDKConfig.lang_version: " + AppConfig.langVersion + ", QCSDKConfig.lang_const: " + AppConfig.langConst + ", QCSDKConfig.lang_url: " + AppConfig.langUrl);
        if (AppConfig.checkVerified) {
            this.loadCallback.platform.privacyGetCheckVerified(this.loadCallback.activity, this.loadCallback.params);
        } else {
            this.loadCallback.platform.privacyShowPrivacy(this.loadCallback.activity, this.loadCallback.params);
        }
    }

}
