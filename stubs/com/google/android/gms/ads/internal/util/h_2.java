// Stand-in for a minified Google Play services helper: sets a window's display cutout mode.
package com.google.android.gms.ads.internal.util;

import android.os.Build;
import android.view.WindowManager;

public final class h_2 {
    private h_2() {
    }

    public static void a(WindowManager.LayoutParams params, int cutoutMode) {
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = cutoutMode;
        }
    }
}
