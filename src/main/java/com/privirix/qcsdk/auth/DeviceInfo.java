/*
 * Gathers device facts as static state and helpers: a device ID, a coarse network generation
 * label, the advertising ID, and a SIM operator string. getUniqueId prefers the Android ID and
 * otherwise reads back, or creates and stores, a UUID through CallbackDispatcher's secure
 * preferences. fetchAdvertisingId starts a background AdvertisingIdTask that fills advertisingId
 * later, so readers can see null until it finishes. updateSimInfo replaces simInfo only when a
 * ready SIM is found.
 */
package com.privirix.qcsdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * @ClassName DeviceInfo
 */
public class DeviceInfo {
    public static final DeviceInfo instance = new DeviceInfo();
    /**
     * Written by AdvertisingIdTask on its own thread. It stays null until that task finishes, and
     * also when the ID is unavailable or tracking is limited.
     */
    public static String advertisingId = null;

    public static final String[] networkTypeNames = new String[]{
            "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0",
            "EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN",
            "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM", "TD_SCDMA",
            "IWLAN", "LTE_CA", "NR"};

    /**
     * These are parallel arrays: transportTypes[i] pairs with transportNames[i], and updateSimInfo
     * relies on both keeping the same length and order.
     */
    public static final int[] transportTypes = new int[]{
            NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI,
            NetworkCapabilities.TRANSPORT_BLUETOOTH, NetworkCapabilities.TRANSPORT_ETHERNET,
            NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_WIFI_AWARE,
            NetworkCapabilities.TRANSPORT_LOWPAN};
    public static final String[] transportNames = new String[]{"CELLULAR", "WIFI", "BLUETOOTH", "ETHERNET", "VPN", "WIFI_AWARE", "LoWPAN"};
    /**
     * Holds "none" until updateSimInfo sees SIM_STATE_READY. After that it holds the MCC+MNC code,
     * a colon, and the operator name.
     */
    public static String simInfo = "none";

    public String uuid = null;

    public static String getUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty or missing Android ID switches to the cached UUID fallback.
        if (TextUtils.isEmpty(androidId)) {
            androidId = null;
            try {
                String localUUID = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.UUIDCache", "last_uuid");
                if (!TextUtils.isEmpty(localUUID)) {
                    androidId = localUUID;
                } else {
                    androidId = UUID.randomUUID().toString();
                    // The new UUID is stored so that later calls read the same value back. If the
                    // save throws, this call still returns the unsaved UUID.
                    CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.UUIDCache", "last_uuid", androidId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(androidId)) {
            // Removing hyphens turns a UUID into 32 hex characters.
            androidId = androidId.replace("-", "");
        }
        return androidId;
    }

    /**
     * Returns "WIFI", "2G", "3G", "4G", "5G" or "UNKNOWN", and any exception also yields
     * "UNKNOWN".
     */
    public static String getNetworkType(Context context) {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return "UNKNOWN";
            }

            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null || !activeNetwork.isAvailable()) {
                return "UNKNOWN";
            }

            // Wi-Fi is checked first, so when Wi-Fi and mobile are both connected the result is
            // "WIFI".
            final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null) {
                final NetworkInfo.State state = wifi.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    return "WIFI";
                }
            }

            final NetworkInfo mobileData = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileData != null) {
                final NetworkInfo.State state = mobileData.getState();
                final String typeName = mobileData.getSubtypeName();
                // The subtype is read from the active network, not from mobileData.
                int netType = activeNetwork.getSubtype();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    switch (netType) {
                        // 2G
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return "2G";

                        // 3G
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            return "3G";

                        // 4G
                        case 19: // LTE_CA
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4G";

                        // 5G
                        case TelephonyManager.NETWORK_TYPE_NR:
                            return "5G";

                        default:
                            // Subtypes the switch does not list are classed by name; for example,
                            // "WCDMA" gives "3G". A null name throws, and the outer catch turns
                            // that into "UNKNOWN".
                            if (typeName.equalsIgnoreCase("TD-SCDMA") ||
                                    typeName.equalsIgnoreCase("WCDMA") ||
                                    typeName.equalsIgnoreCase("CDMA2000")) {
                                return "3G";
                            } else {
                                return "UNKNOWN";
                            }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UNKNOWN";
    }

    /**
     * Returns at once, and each call starts a new thread.
     */
    public static void fetchAdvertisingId(Context context) {
        AdvertisingIdTask task = new AdvertisingIdTask(context, null);
        new Thread(task).start();
    }

    public static void updateSimInfo(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String typeName = null;
        String subTypeName = null;
        // The do/while(false) block lets a null ConnectivityManager break out to the SIM lookup. A
        // missing active network or missing capabilities returns instead, leaving simInfo
        // unchanged.
        do {
            if (connectivityManager == null) {
                break;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null) {
                    return;
                }
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities == null) {
                    return;
                }
                // The last matching transport wins. For example, a VPN over Wi-Fi ends as "VPN"
                // because VPN comes after WIFI in the array.
                for (int t = 0; t < transportTypes.length; ++t) {
                    if (networkCapabilities.hasTransport(transportTypes[t])) {
                        typeName = transportNames[t];
                    }
                }
            } else {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork == null || !activeNetwork.isConnected()) {
                    return;
                }
                typeName = activeNetwork.getTypeName();
                subTypeName = activeNetwork.getSubtypeName();
            }

        } while (false);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null &&
                TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
            // Only a ready SIM updates the field, so an earlier value stays otherwise.
            simInfo = telephonyManager.getSimOperator() + ":" + telephonyManager.getSimOperatorName();
        }
    }
}
