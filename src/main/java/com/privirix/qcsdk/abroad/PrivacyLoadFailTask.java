package com.privirix.qcsdk.abroad;

import android.util.Log;

import com.privirix.qcsdk.auth.CallbackRegistry;

public class PrivacyLoadFailTask implements Runnable {
    public final PrivacyLoadCallback loadCallback;

    public PrivacyLoadFailTask(PrivacyLoadCallback lc) {
        this.loadCallback = lc;
    }

    @Override
    public void run() {
        // The language config could not be loaded, so the privacy check ends here and the game
        // decides what to do.
        Log.i("QCPlatformEx", "privacyLanguageConfig failed");
        CallbackRegistry.getDefaultCallback().checkPrivacyFail();
    }

}
