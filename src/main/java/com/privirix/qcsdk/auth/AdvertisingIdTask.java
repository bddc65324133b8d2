/*
 * Reads the advertising ID from Google Play services on whatever thread runs this task, stores it
 * in the shared static DeviceInfo.advertisingId, and then runs the optional callback. If the user
 * has limited ad tracking, or the services are missing, unreachable or fail, the stored value
 * becomes null. The callback runs after the store on every path, so it can read the field.
 */
package com.privirix.qcsdk.auth;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * @ClassName AdvertisingIdTask
 */
public class AdvertisingIdTask implements Runnable {

    public final Context context;
    public final Runnable callback;

    public AdvertisingIdTask(Context applicationContext, Runnable runnable) {
        context = applicationContext;
        callback = runnable;
    }

    @Override
    public void run() {
        try {
            String advertisingIdTmp = null;
            try {
                // getAdvertisingIdInfo blocks on a service call, so this task must run off the
                // main thread, as DeviceInfo.fetchAdvertisingId does.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                if (!adInfo.isLimitAdTrackingEnabled()) {
                    advertisingIdTmp = adInfo.getId();
                } else {
                    Log.i("DeviceInfo", "AdvertisingId is limited");
                }
            } catch (GooglePlayServicesNotAvailableException e) {

            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                Log.e("DeviceInfo", "Failed to connect to Google Service(" + e.getConnectionStatusCode() + ")");
            }
            // The field is written even when the result is null, so an ID stored by an earlier run
            // is cleared.
            DeviceInfo.advertisingId = advertisingIdTmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.callback != null) {
            this.callback.run();
        }
    }
}
