// Stand-in for AppsFlyer's AppsFlyerLib: an empty attribution service. It records what it is given
// (`calls`, one line a call; `events`, one "name values" line an event) and answers as a service
// that has nothing: start and each event are accepted, there is no conversion data, and no purchase
// is validated. Answers are posted to the main looper.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        calls.add("init " + devKey);
        return this;
    }

    public void start(Context context, String devKey, final AppsFlyerRequestListener listener) {
        calls.add("start " + devKey);
        final AppsFlyerConversionListener conversion = conversionListener;
        post(new Runnable() {
            public void run() {
                listener.onSuccess();
                if (conversion != null) {
                    conversion.onConversionDataFail("no conversion data");
                }
            }
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, final AppsFlyerRequestListener listener) {
        events.add(eventName + " " + eventValues);
        post(new Runnable() {
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                            String price, String currency, Map<String, String> additionalParameters) {
        calls.add("validateAndLogInAppPurchase " + price + " " + currency + " " + purchaseData);
        final AppsFlyerInAppPurchaseValidatorListener listener = validatorListener;
        if (listener != null) {
            post(new Runnable() {
                public void run() {
                    listener.onValidateInAppFailure("no validation service");
                }
            });
        }
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    public void setCustomerIdAndLogSession(String customerUserId, Context context) {
        calls.add("setCustomerIdAndLogSession " + customerUserId);
    }

    public void setAdditionalData(Map<String, Object> customData) {
        calls.add("setAdditionalData " + customData);
    }

    /**
     * Only records the flag: start still answers at once, unlike AppsFlyer, which holds the launch
     * report until setCustomerIdAndLogSession gives the id.
     */
    public void waitForCustomerUserId(boolean wait) {
        calls.add("waitForCustomerUserId " + wait);
    }

    public void enableTCFDataCollection(boolean enable) {
        calls.add("enableTCFDataCollection " + enable);
    }

    public void setCollectIMEI(boolean collect) {
        calls.add("setCollectIMEI " + collect);
    }

    public void setCollectAndroidID(boolean collect) {
        calls.add("setCollectAndroidID " + collect);
    }

    public void setDebugLog(boolean debug) {
        calls.add("setDebugLog " + debug);
    }

    public void onPause(Context context) {
        calls.add("onPause");
    }

    /**
     * Only records the call; later starts and events are still accepted, unlike AppsFlyer, where
     * stop(true) halts all reporting.
     */
    public void stop(boolean stop, Context context) {
        calls.add("stop " + stop);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
