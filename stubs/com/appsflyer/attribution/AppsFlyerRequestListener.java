// Stand-in for AppsFlyer's AppsFlyerRequestListener: hears whether a request was accepted.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
