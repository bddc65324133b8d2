/*
 * Adapter that forwards the SDK's analytics calls to AppsFlyer and registers itself with
 * EventAdapterDelegate through register. Setup is two steps that must run in order. First,
 * onApplicationCreate stores the dev key from the afDevKey JSON field and initializes AppsFlyer
 * with the conversion listener, telling it to wait for a customer user id. Later, init calls
 * initSDK, which starts the SDK with the stored key and sets the platform UUID as the customer id.
 * The JSON-based entry points turn their payload into a map, call the typed logEvent or
 * customEvent, and print any exception instead of throwing it.
 */
package com.privirix.qcsdk.abroad.delegate;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.misc.IEventAdapter;
import com.privirix.qcsdk.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class AppsflyerDelegate implements IEventAdapter {
    private static final String TAG = "AppsflyerDelegate";
    /**
     * Written by onApplicationCreate and read by initSDK; if init runs first, AppsFlyer is started
     * with null.
     */
    private String afDevKey = null;

    /**
     * Created eagerly with the class, so getInstance never returns null and every caller shares
     * the stored key.
     */
    private static final AppsflyerDelegate ourInstance = new AppsflyerDelegate();

    public static AppsflyerDelegate getInstance() {
        return ourInstance;
    }

    @Override
    public String getEventChannelName() {
        return "Appsflyer";
    }

    @Override
    public void onApplicationCreate(Context context, JSONObject data) {
        if (data != null) {
            try {
                // A missing key does not throw here, unlike getString; whatever optString yields
                // is stored and passed to AppsFlyer as the key.
                String afDevKey = data.optString("afDevKey");
                onApplicationCreate(context, afDevKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void init(Context context, JSONObject data) {
        try {
            // The JSON argument is ignored; the key must already have been stored by
            // onApplicationCreate.
            initSDK(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(Context context, JSONObject data) {
        try {
            if (data != null) {
                if (data.has("def_event")) {
                    String eventName = data.getString("def_event");
                    // The marker key is removed from the caller's own object, so the rest becomes
                    // the event values. For example, {"def_event":"af_login","level":3} logs
                    // af_login with {level=3}. Data without def_event is dropped silently.
                    data.remove("def_event");
                    Map<String, Object> map = JsonUtil.jsonToMap(data);
                    this.logEvent(context, eventName, map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void customEvent(Context context, JSONObject data) {
        try {
            if (data != null) {
                Map<String, Object> map = JsonUtil.jsonToMap(data);
                // No event is logged here; the map goes to AppsFlyer's setAdditionalData through
                // the typed customEvent.
                this.customEvent(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void purchaseEvent(Context context, JSONObject data) {
        try {
            if (data != null) {
                Map<String, Object> map = new HashMap<>();
                // All three keys are required, and price must parse as a float; a missing key or a
                // bad number throws, is caught below, and nothing is sent. For example, price
                // "4.99", sku "gem_100" and currency "USD" log a purchase with revenue 4.99f and
                // content type charge.
                map.put(AFInAppEventParameterName.REVENUE, Float.valueOf(data.getString("price")));
                map.put(AFInAppEventParameterName.CONTENT_TYPE, "charge");
                map.put(AFInAppEventParameterName.CONTENT_ID, data.getString("sku"));
                map.put(AFInAppEventParameterName.CURRENCY, data.getString("currency"));

                this.logEvent(context, AFInAppEventType.PURCHASE, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Context context) {
        Log.d(TAG, "onPause");
        if (context != null) {
            // A null context is ignored here and in stop; onResume only logs and makes no
            // AppsFlyer call.
            AppsFlyerLib.getInstance().onPause(context);
        }
    }

    @Override
    public void onResume(Context context) {
        Log.d(TAG, "onResume");
    }

    @Override
    public void stop(Context context){
        Log.d(TAG, "stop");
        if (context != null) {
            // Passing true puts AppsFlyer into its stopped state, so it sends nothing until that
            // state is set back to false.
            AppsFlyerLib.getInstance().stop(true, context);
        }
    }

    public void initSDK(Context context) {
        Log.d(TAG, "initSDK");
        try {
            // start reports through the listener asynchronously; a failure is only logged, and the
            // setters that follow still run.
            AppsFlyerLib.getInstance().start(context, afDevKey, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "Launch start successfully, got 200 response code from server");
                }

                @Override
                public void onError(int i, @NonNull String s) {
                    Log.e(TAG, "Launch start failed , Error code: " + i + ", Error description: " + s);
                }
            });

            // Start collecting IMEI
            AppsFlyerLib.getInstance().setCollectIMEI(true);

            //android id
            AppsFlyerLib.getInstance().setCollectAndroidID(true);

            // customerUserId & log session
            String uuid = QCPlatform.getInstance().getUUID();
            Log.d(TAG, "setCustomerId:" + uuid);
            // Because onApplicationCreate turned on waitForCustomerUserId, AppsFlyer holds back
            // its launch report until this id is set. Here the id is the platform UUID, and the
            // call also logs the session.
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(uuid, context);

            //debug log
            AppsFlyerLib.getInstance().setDebugLog(true);

            AppsFlyerLib.getInstance().registerValidatorListener(context, new AppsFlyerInAppPurchaseValidatorListener() {
                @Override
                public void onValidateInApp() {
                    Log.d(TAG, "Purchase validated successfully");
                }

                @Override
                public void onValidateInAppFailure(String s) {
                    Log.d(TAG, "onValidateInAppFailure called: " + s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onApplicationCreate(Context context, String afDevKey) {
        Log.d(TAG, "onApplicationCreate");
        this.afDevKey = afDevKey;
        try {
            // SDK initialization.
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
            AppsFlyerLib.getInstance().init(afDevKey, mAppsFlyerConversionListener, context);
            AppsFlyerLib.getInstance().enableTCFDataCollection(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void validateAndPurchaseEvent(Context context, String publicKey, String signature, String purchaseData, String price, String currency, Map<String, String> additionalParameters) {
        Log.d(TAG, "validateAndLogInAppPurchase");
        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(context, publicKey, signature, purchaseData, "10", "USD", additionalParameters);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValue) {
        Log.d(TAG, "logEvent");
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Event " + eventName + " sent successfully");
            }

            @Override
            public void onError(int i, @NonNull String s) {
                Log.e(TAG, "Event " + eventName + " failed to be sent:\n" +
                        "Error code: " + i + "\n"
                        + "Error description: " + s);
            }
        });
    }

    public void customEvent(Map<String, Object> customData) {
        Log.d(TAG, "setAdditionalData");
        AppsFlyerLib.getInstance().setAdditionalData(customData);
    }


    /**
     * Logs the attribution and conversion data reported by AppsFlyer.
     */
    private AppsFlyerConversionListener mAppsFlyerConversionListener = new AppsFlyerConversionListener() {

        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            // Each conversion attribute is logged at debug level as key = value.
            for (String attrName : conversionData.keySet())
                Log.d(TAG, "Conversion attribute: " + attrName + " = " + conversionData.get(attrName));
            Object afStatus = conversionData.get("af_status");
            Objects.requireNonNull(afStatus).toString().equals("Organic");
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            Log.d(TAG, "error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            for (String attrName : attributionData.keySet()) {
                Log.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
            }

        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d(TAG, "error onAttributionFailure : " + errorMessage);
        }
    };

    public void register(){
        // Hands this singleton to EventAdapterDelegate so its event calls reach AppsFlyer.
        EventAdapterDelegate.getInstance().register(this);
    }

}
