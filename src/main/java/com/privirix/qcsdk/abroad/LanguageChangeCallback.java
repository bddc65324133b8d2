/*
 * Receives the result of the language fetch that QCPlatform.changeAppLanguage starts. It sets the
 * HTTP timeout to 3500 and closes the loading dialog, then posts LanguageConfigApplier for a
 * non-null result or LanguageConfigFailure for null.
 */
package com.privirix.qcsdk.abroad;

import com.privirix.qcsdk.auth.HttpClient;
import com.privirix.qcsdk.auth.ResultCallback;
import com.privirix.qcsdk.util.ActivityUtil;

public class LanguageChangeCallback implements ResultCallback {
    
    public final QCPlatform platform;

    public final String language;

    public LanguageChangeCallback(QCPlatform platform, String language) {
        this.platform = platform;
        this.language = language;
    }

    @Override
    public void onResult(Object res) {
        HttpClient.timeoutMillis = 3500;
        QCPlatformEx.getInstance().dismissLoadingDialog(QCPlatform.gameMainActivity);
        // Only null counts as failure here; the contents of a non-null result are not checked.
        if (res != null) {
            ActivityUtil.runOnUIThread(new LanguageConfigApplier(this));
        } else {
            ActivityUtil.runOnUIThread(new LanguageConfigFailure(this));
        }
    }
}
