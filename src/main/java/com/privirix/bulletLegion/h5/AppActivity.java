/*
 * Sets up the platform with the Application before anything else, then the script bridge and the
 * four SDK wrappers on this Activity. After that it forwards lifecycle events: resume and pause go
 * to two wrappers, destroy and activity results to one, and configuration changes straight to the
 * platform.
 */
package com.privirix.bulletLegion.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.privirix.bulletLegion.h5.sdk.AndroidWrapper;
import com.privirix.bulletLegion.h5.sdk.AppsFlyerWrapper;
import com.privirix.bulletLegion.h5.sdk.IronSourceWrapper;
import com.privirix.bulletLegion.h5.sdk.QCAbroadSDKWrapper;
import com.privirix.qcsdk.abroad.QCPlatform;

/**
 * The game's launcher Activity: starts the SDK, registers the script bridge and the wrappers that
 * the script calls, and hands the Activity's lifecycle to them.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so the platform is set up with the Application before the bridge and the
        // wrappers start.
        QCPlatform.getInstance().onAppCreate(getApplication());
        NativeBridge.getInstance().init(this);
        AndroidWrapper.shared.initWrapper(this);
        AppsFlyerWrapper.shared.initWrapper(this);
        IronSourceWrapper.shared.initWrapper(this);
        QCAbroadSDKWrapper.shared.initWrapper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QCAbroadSDKWrapper.shared.onResume(this);
        IronSourceWrapper.shared.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QCAbroadSDKWrapper.shared.onPause(this);
        IronSourceWrapper.shared.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The wrapper is told before super.onDestroy, while the Activity is still alive.
        QCAbroadSDKWrapper.shared.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QCAbroadSDKWrapper.shared.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        QCPlatform.getInstance().onConfigurationChanged(this);
    }
}
