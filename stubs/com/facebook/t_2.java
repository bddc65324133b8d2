// Stand-in for a minified Facebook SDK class: the SDK's request-code check. The stand-ins start no
// Activity, so no request code is theirs.
package com.facebook;

public final class t_2 {
    private t_2() {
    }

    /** Whether the request code belongs to the Facebook SDK. */
    public static boolean w(int requestCode) {
        return false;
    }
}
