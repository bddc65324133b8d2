// Stand-in for the Facebook SDK's AccessTokenTracker: tracks from its creation on, and hears every
// change of the current AccessToken.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

    public AccessTokenTracker() {
        synchronized (trackers) {
            trackers.add(this);
        }
    }

    public abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken);

    static void notifyAll(AccessToken oldAccessToken, AccessToken newAccessToken) {
        List<AccessTokenTracker> all;
        synchronized (trackers) {
            all = new ArrayList<AccessTokenTracker>(trackers);
        }
        for (AccessTokenTracker tracker : all) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, newAccessToken);
        }
    }
}
