// Stand-in for the Facebook SDK's FacebookSdk: its request-code check. The stand-ins start no
// Activity, so no request code is theirs.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return false;
    }
}
