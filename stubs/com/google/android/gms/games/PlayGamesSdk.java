// Stand-in for Play Games' PlayGamesSdk: the SDK needs no setup here; `initialized` tells that the
// app did it.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static boolean initialized;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
