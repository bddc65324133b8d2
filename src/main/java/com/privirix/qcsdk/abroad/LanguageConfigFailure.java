package com.privirix.qcsdk.abroad;

import android.util.Log;

/**
 * Runs on the UI thread after a failed fetch. The app language stays as it was.
 */
public class LanguageConfigFailure implements Runnable {

    public final LanguageChangeCallback callback;

    public LanguageConfigFailure(LanguageChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Log.e("QCPlatformEx", "changeAppLanguage failed, language stays: " + callback.language);
    }
}
