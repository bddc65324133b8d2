// Stand-in for AppsFlyer's AppsFlyerInAppPurchaseValidatorListener: hears a purchase validation's end.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
