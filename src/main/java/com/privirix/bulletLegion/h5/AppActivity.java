package com.privirix.bulletLegion.h5;

import android.app.Activity;
import android.os.Bundle;

import com.privirix.bulletLegion.h5.sdk.AndroidWrapper;

/**
 * The game's launcher Activity: registers the script bridge and the wrappers that the script calls.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeBridge.getInstance().init(this);
        AndroidWrapper.shared.initWrapper(this);
    }
}
