/*
 * Turns the broadcast sent after a share chooser into an app name for the default share callback.
 * Only the SEND_SUCCESS action is handled. When extras are present, each extra value is treated as
 * a ComponentName and its application label is reported, so one broadcast can produce several
 * reports. Without extras it tries EXTRA_CHOSEN_COMPONENT on API 22 and later and reports "None"
 * when no component is found.
 */
package com.privirix.qcsdk.abroad.misc;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.privirix.qcsdk.auth.CallbackRegistry;

import org.json.JSONObject;

/**
 * Receives a share chooser result and reports the chosen app's label to the default CallbackRegistry
 * callback.
 */
public class SendSelectorReceiver extends BroadcastReceiver {

    private final static boolean assertionsOff = true;

    /**
     * Wraps the name as {"appName": name} and sends it. If the put fails, the empty object is
     * still sent, and a failure in the callback lookup or call is logged rather than thrown.
     */
    public final void reportSelectedApp(String appName) {
        try {

            final JSONObject jo = new JSONObject();

            try {
                jo.put("appName", appName);
                Log.i("SendSelectorReceiver", "Selected appName: " + appName);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            CallbackRegistry.getDefaultCallback().sendShareCallback(jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("SendSelectorReceiver", "The result of sharing, send selector intent:" + intent.getAction());


        if ("com.privirix.qcsdk.abroad.misc.SendSelectorReceiver.SEND_SUCCESS".equals(intent.getAction())) {
            ComponentName chosen;

            if (intent.getExtras()!=null) {

                // Each key is handled in its own try. A value that is not a ComponentName throws a
                // ClassCastException that is logged, and the remaining keys are still reported.
                for (String st : intent.getExtras().keySet()) {
                    try {
                        chosen = (ComponentName)intent.getExtras().get(st);

                        PackageManager pm = context.getPackageManager();
                        ApplicationInfo info;

                        String appName;

                        if (!assertionsOff && chosen == null) {
                            throw new AssertionError();
                        }

                        // A package that is not installed throws NameNotFoundException, which is
                        // caught below, and no report is sent for that key.
                        info = pm.getApplicationInfo(chosen.getPackageName(), PackageManager.GET_META_DATA);

                        appName = pm.getApplicationLabel(info).toString();

                        Log.i("SendSelectorReceiver","Selected appName: " + appName);

                        reportSelectedApp(appName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // EXTRA_CHOSEN_COMPONENT exists from API 22 on; on older releases chosen stays
                // null and "None" is reported.
                chosen = (Build.VERSION.SDK_INT >= 22 ?
                        (ComponentName) intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT) : null);

                if (chosen != null) {
                    try {
                        PackageManager pm = context.getPackageManager();
                        ApplicationInfo info;

                        String appName;

                        info = pm.getApplicationInfo(chosen.getPackageName(), PackageManager.GET_META_DATA);

                        appName = pm.getApplicationLabel(info).toString();

                        Log.i("SendSelectorReceiver","Selected appName: " + appName);

                        reportSelectedApp(appName);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    reportSelectedApp("None");
                }

            }
        }
    }
}
