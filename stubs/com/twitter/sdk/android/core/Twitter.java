// Stand-in for Twitter Kit's Twitter: the kit needs no setup here; `initialized` tells that the app
// did it.
package com.twitter.sdk.android.core;

import android.content.Context;

public final class Twitter {
    public static boolean initialized;

    private Twitter() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
