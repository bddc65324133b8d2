/*
 * Drives billing through one shared BillingClient: it opens or reopens the connection, queries
 * product details in batches, acknowledges and consumes purchases, and turns purchase updates into
 * SDK callbacks. Each billing call is wrapped in an ActionCallback and passed to ensureConnected,
 * which runs it at once when the client is ready and otherwise starts a connection whose listener
 * decides when it runs. The isRetry flag picks between ConnectionListener, which carries a retry
 * budget, and BillingConnectionListener. SkuCache is shared state: processPurchases and the detail
 * queries write it, and queryAndConsume reads cached purchases and in-app flags from it.
 * ConnectionListener writes the three counter fields to limit how often failures are shown.
 */
package com.privirix.qcsdk.auth;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingManager implements PurchasesUpdatedListener {
    /**
     * Shared instance; the type checks in onPurchasesUpdated read this instance's skuType, not the
     * receiving object's.
     */
    public static BillingManager INSTANCE = new BillingManager();
    /**
     * Read with contains by isInAppType and isSubsType. Callers test in-app first, so a value
     * holding both words is handled as "inapp". An empty or null value is reset to "inapp" on the
     * next check.
     */
    public String skuType = "inapp";
    /**
     * Null until the first connect call. It is rebuilt whenever a connect path finds it null or
     * finds d() equal to 3, and ConnectionListener replaces it before each retry.
     */
    public BillingClient billingClient = null;
    /**
     * Consecutive setup results with code 5, reset to 0 by an OK setup; ConnectionListener takes
     * it modulo 10 to decide whether to show a message.
     */
    public int serviceBrokenCount = 0;
    /**
     * Consecutive repeats of the same failing setup code other than 5; it is reset to 0 by an OK
     * setup or by a different code.
     */
    public int repeatCount = 0;
    /**
     * Last setup code other than 5 seen by ConnectionListener; code 5 does not change it.
     */
    public int lastResponseCode = 0;

    /**
     * Milliseconds of the previous isRapidCall call. It starts at 0, so the first call is never
     * rapid.
     */
    public static long lastCallTime;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> purchases) {
        // With no result there is nothing to switch on, so only state 6 is sent on the UI thread,
        // and no purchase callback is made.
        if (billingResult == null) {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    CallbackDispatcher.notifyGoogleState(6, "onPurchasesUpdated failed, billingResult null");
                }
            });

            DebugLog.reportError("PurchasesUpdatedListener query onPurchasesUpdated failed billingResult null");
            return;
        }

        // extraInfo feeds only the log line below.
        String extraInfo;
        if (purchases != null && purchases.size() > 0)
            extraInfo = ", purchases.size()：" + purchases.size();
        else
            extraInfo = ", purchases is null ";

        DebugLog.reportError("PurchasesUpdatedListener query onPurchasesUpdated billingResult respCode:" + billingResult.b() + extraInfo);
        final int responseCode = billingResult.b();

        switch (responseCode) {
            case 0: { // OK
                // A null list on OK is dropped without a callback. A non-null list, even an empty
                // one, still goes to processPurchases, which caches it.
                if (purchases != null) {
                    processPurchases(purchases);
                }

                break;
            }
            case -2: { // FEATURE_NOT_SUPPORTED
                // Codes -2, 4 and 3 share one shape: state 6, a user text made of the localized
                // failure plus a reason, and a detail text that adds the code and the debug
                // message.
                String failMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_purchase_failed, "qc_sdk_android_giab_purchase_failed")
                        + " " + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_feature_not_support, "qc_sdk_android_giab_feature_not_support");
                CallbackDispatcher.googlePurchaseCallback(purchases, 6,
                        failMessage,
                        failMessage + " billingResultCode: " + responseCode + " , billingResultMessage: " + billingResult.a());
                break;
            }
            case 4: { // ITEM_UNAVAILABLE
                String failMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_purchase_failed, "qc_sdk_android_giab_purchase_failed")
                        + " " + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_item_unavailable, "qc_sdk_android_giab_item_unavailable");
                CallbackDispatcher.googlePurchaseCallback(purchases, 6,
                        failMessage,
                        failMessage + " billingResultCode: " + responseCode + " , billingResultMessage: " + billingResult.a());
                break;
            }
            case 3: { // BILLING_UNAVAILABLE
                String failMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_purchase_failed, "qc_sdk_android_giab_purchase_failed")
                        + " " + ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_function_not_support, "qc_sdk_android_giab_function_not_support");
                CallbackDispatcher.googlePurchaseCallback(purchases, 6,
                        failMessage,
                        failMessage + " billingResultCode: " + responseCode + " , billingResultMessage: " + billingResult.a());
                break;
            }
            case 7: { // ITEM_ALREADY_OWNED
                DebugLog.reportError("onPurchaseUpdate ITEM_ALREADY_OWNED - " + billingResult.a());

                // The owned item is looked up again for the current product type. When skuType
                // matches neither type, the method returns with no callback at all.
                ItemOwnedTask task;
                if (INSTANCE.isInAppType()) {
                    task = new ItemOwnedTask(this, "inapp", true, responseCode);
                } else if (INSTANCE.isSubsType()) {
                    task = new ItemOwnedTask(this, "subs", true, responseCode);
                } else {
                    return;
                }

                // isRetry is false, so the 3 is not used and connectAndRun handles a missing
                // connection.
                ensureConnected(task, 3, false);
                break;
            }
            case 8: { // ITEM_NOT_OWNED
                String failMessage = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_purchase_failed, "qc_sdk_android_giab_purchase_failed")
                        + " billingResultCode: " + responseCode + " , billingResultMessage: " + billingResult.a();
                // Unlike the other failures, this code is reported with state 9.
                CallbackDispatcher.googlePurchaseCallback(purchases, 9,
                        failMessage,
                        failMessage + " " + billingResult.a());
                break;
            }
            case 1: { // USER_CANCELED
                // Cancellation maps to state 3 with a localized text and a fixed "Cancelled"
                // detail.
                CallbackDispatcher.googlePurchaseCallback(purchases, 3,
                        ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_purchase_cancelled, "qc_sdk_android_giab_purchase_cancelled"),
                        "Cancelled");
                break;
            }
            case -3: { // SERVICE_TIMEOUT
                Log.w("GIabDel", "onPurchaseUpdate SERVICE_TIMEOUT, retry");
                RetryQueryTask task;
                if (INSTANCE.isInAppType()) {
                    task = new RetryQueryTask(this, "inapp", true);
                } else if (INSTANCE.isSubsType()) {
                    task = new RetryQueryTask(this, "subs", true);
                } else {
                    return;
                }

                // Same as ensureConnected(task, 3, false): the task runs at once if the client is
                // ready, otherwise after connectAndRun connects.
                connectAndRunOnce(task, false);
                break;
            }
            case 2: { // SERVICE_UNAVAILABLE
                Log.w("GIabDel", "onPurchasesUpdated SERVICE_UNAVAILABLE");
                // The message box respects hideMsgBox, but state 5 is sent either way.
                if (!AppConfig.hideMsgBox)
                    ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_giab_network_down, "qc_sdk_giab_network_down"));
                CallbackDispatcher.notifyGoogleState(5, "onPurchasesUpdated SERVICE_UNAVAILABLE");
                break;
            }
            case 5: { // DEVELOPER_ERROR
                Log.w("GIabDel", "onPurchaseUpdate DEVELOPER_ERROR " + billingResult.a());
                // State -1 with a null user message; only the detail text carries the debug
                // message.
                CallbackDispatcher.googlePurchaseCallback(purchases, -1,
                        null,
                        "onPurchaseUpdate DEVELOPER_ERROR " + billingResult.a());
                break;
            }
            case -1: { // SERVICE_DISCONNECTED
                Log.i("GIabDel", "Service broken, retry");
                if (!AppConfig.hideMsgBox)
                    ActivityUtil.openMsgBox(
                            ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_disconnect_to_google_play, "qc_sdk_android_giab_disconnect_to_google_play")
                    );

                // The client reconnects first, and the RetryQueryTask is built only inside that
                // callback. connectAndRunOnce then runs it at once if f() is true, or connects
                // again. If the connection is cancelled, state 5 with the original code goes out
                // on the UI thread.
                connectAndRun(new ActionCallback() {
                    @Override
                    public void run() {
                        RetryQueryTask task;
                        if (INSTANCE.isInAppType()) {
                            task = new RetryQueryTask(BillingManager.this, "inapp", true);
                        } else if (INSTANCE.isSubsType()) {
                            task = new RetryQueryTask(BillingManager.this, "subs", true);
                        } else {
                            return;
                        }

                        connectAndRunOnce(task, false);
                    }

                    @Override
                    public void onCancel() {
                        ActivityUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                CallbackDispatcher.notifyGoogleState(5,
                                        "Purchase failed: " + responseCode);
                            }
                        });
                    }
                });
                break;
            }
            default: {

                // Any other code becomes state -1. For code 6 with message "x", the detail reads
                // "onPurchasesUpdated : 6: x".
                CallbackDispatcher.googlePurchaseCallback(purchases, -1,
                        ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_purchase_failed, "qc_sdk_android_giab_purchase_failed")
                                + " billingResultCode: " + responseCode + " , billingResultMessage: " + billingResult.a(),
                        String.format(Locale.getDefault(), "%s: %d: %s",
                                "onPurchasesUpdated ",
                                responseCode,
                                billingResult.a()));
                break;
            }

        }
    }

    /**
     * Acknowledgement goes through a connection made with isRetry false. PurchaseAcknowledger
     * handles the result.
     */
    public void acknowledgePurchase(Purchase purchase) {
        // The params carry purchase.e(). The purchase itself is also handed to
        // PurchaseAcknowledger, so it sees both.
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams
                        .b()
                        .b(purchase.e())
                        .a();

        DebugLog.reportError("acknowledgeImpl query，调用google api 确认购买应用内商品：" + purchase.a());
        ensureConnected(new PurchaseAcknowledger(this, acknowledgePurchaseParams, purchase), 3, false);
    }

    /**
     * Runs the task at once when the client exists and f() is true. Otherwise it starts a
     * connection whose outcome BillingConnectionListener handles. A null task is allowed here.
     */
    public final void connectAndRun(final ActionCallback task) {
        if (billingClient != null && billingClient.f()) {
            if (task != null)
                task.run();
            return;
        }

        // connection state 3: closed, the client has to be rebuilt
        if (billingClient == null || billingClient.d() == 3) {
            // In any other state the existing client is kept and startConnection is called on it
            // again. A rebuilt client gets this manager as its purchase listener.
            billingClient = BillingClient.newBuilder(ActivityUtil.getAppContext()).b().setListener(this).a();
        }

        Log.i("GIabDel", "mBillingClient startServiceConnection2");
        billingClient.startConnection(new BillingConnectionListener(this, task));
    }

    /**
     * Same as connectAndRun, except that ConnectionListener carries retryCount. A count of 3
     * allows attempts with counts 3, 2, 1 and 0, so at most four connections; a count of 0 allows
     * a single attempt.
     */
    public final void connectWithRetry(final ActionCallback task, final int retryCount) {
        if (billingClient != null && billingClient.f()) {
            if (task != null)
                task.run();
            return;
        }

        // connection state 3: closed, the client has to be rebuilt
        if (billingClient == null || billingClient.d() == 3) {
            billingClient = BillingClient.newBuilder(ActivityUtil.getAppContext()).b().setListener(this).a();
        }

        Log.i("GIabDel", "mBillingClient startConnection");
        billingClient.startConnection(new ConnectionListener(this, retryCount, task));
    }

    /**
     * On the connected path task.run() is called directly, so the task must be non-null there.
     * retryCount only matters when isRetry is true.
     */
    public final void ensureConnected(ActionCallback task, int retryCount, boolean isRetry) {
        boolean connected = false;
        if (billingClient != null && billingClient.f()) {
            connected = true;
        }

        if (connected) {
            task.run();
        } else if (isRetry) {
            connectWithRetry(task, retryCount);
        } else {
            connectAndRun(task);
        }
    }

    /**
     * Fixes the retry budget at 3 for callers that only choose the connection path.
     */
    public final void connectAndRunOnce(ActionCallback task, boolean isRetry) {
        ensureConnected(task, 3, isRetry);
    }

    /**
     * True when less than 10000 ms have passed since the previous call. Calls at t, t+4000 and
     * t+15000 return false, true and false.
     */
    public static boolean isRapidCall() {
        boolean result;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCallTime < 10000)
            result = true;
        else
            result = false;
        // Updated on every call, rapid or not, so calls 5 s apart keep returning true for as long
        // as they continue.
        lastCallTime = currentTime;
        return result;
    }

    /**
     * Caches the list in SkuCache first, then looks only at purchases in state 1.
     * Unacknowledged ones are sent for acknowledgement and left out of this pass. The rest are
     * split by isInApp into two callbacks, and each callback is skipped when its list is empty.
     */
    public final void processPurchases(List<Purchase> purchases) {
        // The whole list is cached before filtering, including purchases not in state 1 and
        // unacknowledged ones.
        SkuCache.instance.updatePurchases(purchases);

        ArrayList<Purchase> oldPurchases = new ArrayList<>();
        ArrayList<Purchase> cancelPurchases = new ArrayList<>();

        for (Purchase purchase : purchases) {
            // purchase state 1: purchased
            if (purchase.d() == 1) {
                // Acknowledgement is started, and the purchase stays out of both callbacks in this
                // pass.
                if (!purchase.h()) {
                    acknowledgePurchase(purchase);
                    continue;
                }

                // The loop overwrites the flag, so it ends as isInApp of the last entry of g(); an
                // empty g() leaves it true. True puts the purchase in the state-7 group, false in
                // the state-1 group.
                boolean wasConsumed = true;
                for (String sku : purchase.g()) {
                    wasConsumed = SkuCache.instance.isInApp(sku);
                }

                if (wasConsumed) {
                    oldPurchases.add(purchase);
                } else {
                    cancelPurchases.add(purchase);
                }
            }
        }

        // Each callback fires only for a non-empty group, so a list with no acknowledged state-1
        // purchases produces no callback.
        if (oldPurchases.size() > 0)
            CallbackDispatcher.googlePurchaseCallback(oldPurchases, 7,
                    "",
                    "process purchases");

        if (cancelPurchases.size() > 0)
            CallbackDispatcher.googlePurchaseCallback(cancelPurchases, 1,
                    "",
                    "process purchases");
    }

    /**
     * Queries up to 20 skus per request and removes them from skus, so the caller's list is
     * drained. details and failedSkus accumulate across batches. The next batch starts from inside
     * the response listener, so batches run one after another; 45 skus take requests of 20, 20 and
     * 5.
     */
    public final void querySkuDetailsRecursive(final List<String> skus, final String skuType, final List<SkuDetails> details,
                                               final List<String> failedSkus, final boolean isInitialQuery) {
        final List<String> requested = new ArrayList<>(20);

        for (int i = 0; i < skus.size() && i < 20; i++) {
            requested.add(skus.get(i));
        }

        querySkuDetailsAsync(requested, skuType, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                final int response = billingResult.b();
                // Removal happens before the result is checked, so a failed batch still moves the
                // loop forward. removeAll drops every equal entry, so a sku repeated later in the
                // list is not requested again.
                skus.removeAll(requested);
                if (response != 0) {
                    String requestedString = "";
                    for (String s : requested) {
                        requestedString = requestedString + s + ",";
                    }
                    DebugLog.reportError("Query SkuDetails failed - billingResultCode：" + response
                            + ", billingResultMessage：" + billingResult.a() + ", skus- " + requestedString);
                    // Failures are collected even for later queries, but only an initial query
                    // reports them.
                    failedSkus.addAll(requested);
                } else {
                    if (skuDetailsList == null || skuDetailsList.size() == 0) {
                        StringBuilder errMsg = new StringBuilder();
                        for (String s : requested) {
                            errMsg.append(s).append(",");
                        }
                        String msg = "querySkuDetailsByGroup no SKUDetails gotten , skus- " + errMsg;

                        Log.e("GIabDel", msg);
                        DebugLog.reportError(msg);
                        // An OK result with no details: on a later query, each requested sku still
                        // marked available is reported through processGoogleOrders. On an initial
                        // query the skus count as failed.
                        if (!isInitialQuery) {
                            for (String sku : requested) {
                                boolean available;
                                SkuCache helper = SkuCache.instance;
                                // entries is read under the helper's lock.
                                synchronized (helper) {
                                    SkuCache.SkuEntry skuInfo = sku != null ? helper.entries.get(sku) : null;
                                    available = skuInfo != null && skuInfo.available;
                                }
                                if (available) {
                                    try {
                                        JSONObject object = new JSONObject();
                                        JSONArray array = new JSONArray();
                                        JSONObject subObject = new JSONObject();
                                        subObject.put("sku", sku);
                                        // "consumable" is written as the negation of isInApp for
                                        // that sku.
                                        subObject.put("consumable", !SkuCache.instance.isInApp(sku));
                                        array.put(subObject);
                                        object.put("sku_list", array);

                                        // Marked unavailable before dispatch, so a later empty
                                        // result for the same sku is not reported again while the
                                        // flag stays false.
                                        SkuCache.instance.setAvailable(sku, false);

                                        CallbackDispatcher.processGoogleOrders(object, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            failedSkus.addAll(requested);
                        }
                    } else {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            // Each returned detail is cached under e() and collected for the final
                            // success report.
                            SkuCache.instance.setSkuDetails(skuDetails.e(), skuDetails);
                            details.add(skuDetails);
                            DebugLog.reportError("Query SkuDetails success , sku- " + skuDetails.e()
                                    + " OriginalJson："
                                    + skuDetails.a());
                        }
                    }
                }

                // The final report runs only once skus is empty, and only for an initial query. A
                // later query ends with nothing reported. Failures are reported before success,
                // and success is called even when details is empty.
                if (skus.isEmpty()) {
                    if (isInitialQuery) {
                        if (!failedSkus.isEmpty()) {
                            CallbackRegistry.getDefaultCallback().onIabQuerySkuDetailsFail(failedSkus);

                            String skusString = "";
                            for (String s : failedSkus) {
                                skusString = skusString + s + ",";
                            }

                            DebugLog.reportError("Query SkuDetails onIabQuerySkuDetailsFail , skus- " + skusString);
                        }

                        CallbackRegistry.getDefaultCallback().onIabQuerySkuDetailsSuccess(details);

                        String skusString = "";
                        for (SkuDetails s : details) {
                            skusString = skusString + s.e() + ",";
                        }

                        DebugLog.reportError("Query SkuDetails onIabQuerySkuDetailsSuccess , skus- " + skusString);
                    }
                } else {
                    Log.d("GIabDel", skus.size() + " detail(s) remain to query");
                    querySkuDetailsRecursive(skus, skuType, details, failedSkus, isInitialQuery);
                }
            }
        }, null);
    }

    /**
     * A null callback makes isRetry true, so a missing connection goes through ConnectionListener
     * with a budget of 3. A non-null callback uses connectAndRun, and only its onCancel is used.
     */
    public final void querySkuDetailsAsync(final List<String> skuList, final String skuType, final SkuDetailsResponseListener listener, final ActionCallback callback) {
        final SkuDetailsParams params =
                SkuDetailsParams.c()
                        .setSkusList(skuList).setType(skuType).a();
        final boolean isRetry = (callback == null);
        ensureConnected(new ActionCallback() {

            @Override
            public void run() {
                billingClient.querySkuDetailsAsync(params, listener);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        }, 3, isRetry);
    }

    /**
     * Sorts the JSON entries into consumable skus, queried as "inapp", and the rest, queried as
     * "subs". An entry without "consumable" counts as consumable. Each non-empty group starts its
     * own query chain with its own lists, so the two chains run independently.
     */
    public void querySkuDetailsFromJson(JSONArray productIdArray, boolean isInitialQuery) {
        int count = productIdArray.length();
        List<String> consumableSkus = new ArrayList<>();
        List<String> nonConsumableSkus = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject skuObject = productIdArray.getJSONObject(i);
                String sku = skuObject.getString("sku");
                boolean isConsumable;
                if (skuObject.has("consumable"))
                    isConsumable = skuObject.getBoolean("consumable");
                else
                    isConsumable = skuObject.optBoolean("consumable", true);

                if (isConsumable)
                    consumableSkus.add(sku);
                else
                    nonConsumableSkus.add(sku);

                if (isInitialQuery) {
                    SkuCache.instance.resolveInApp(sku, isConsumable);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        if (consumableSkus.size() > 0) {
            final List<SkuDetails> details = new ArrayList<>(consumableSkus.size());
            final List<String> failedSkus = new ArrayList<>();
            querySkuDetailsRecursive(consumableSkus, "inapp", details, failedSkus, isInitialQuery);
        }

        if (nonConsumableSkus.size() > 0) {
            Log.i("GIabDel", "querySkuDetails SkuType.SUBS");
            final List<SkuDetails> details = new ArrayList<>(nonConsumableSkus.size());
            final List<String> failedSkus = new ArrayList<>();
            querySkuDetailsRecursive(nonConsumableSkus, "subs", details, failedSkus, isInitialQuery);
        }
    }

    /**
     * Consumes the purchase through params built from purchase.e() and reports the outcome through
     * iabPurchaseCallback. The assert only acts when assertions are enabled.
     */
    public final void consumePurchase(final JSONObject orderJson,
                                      final Purchase purchase,
                                      final String tag) {
        assert (tag != null);
        final ConsumeParams params = ConsumeParams.b()
                .b(purchase.e())
                .a();
        DebugLog.reportError("consumeImpl query，调用google api 发起实际消耗：" + purchase.a());
        ensureConnected(new ActionCallback() {
            @Override
            public void run() {
                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        String errMessage;
                        // With no result the order is reported as state 8 on the UI thread.
                        if (billingResult == null) {

                            ActivityUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    CallbackDispatcher.notifyGoogleStateWithObject(orderJson, 8, "google api consumeImpl query consumeAsync failed billingResult null");
                                }
                            });
                            errMessage = "实际消耗结果：google api consumeImpl query consumeAsync failed billingResult null";
                        } else {
                            DebugLog.reportError("实际消耗结果：consumeImpl query consumeAsync billingResult respCode:" + billingResult.b());
                            final int responseCode = billingResult.b();
                            switch (responseCode) {
                                case 0: // OK
                                // ITEM_NOT_OWNED takes the same path as OK and yields state 9.
                                // Every other code yields state 8. In both objects "sku" holds the
                                // last entry of g(), because the loop overwrites it.
                                case 8: // ITEM_NOT_OWNED
                                    purchase.a();

                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("order_id", purchase.a());
                                        ArrayList<String> sku = purchase.g();
                                        for (String s : sku) {
                                            object.put("sku", s);
                                        }
                                        object.put("state", 9);
                                        object.put("channel", "google");
                                        CallbackRegistry.getDefaultCallback().iabPurchaseCallback(object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    errMessage = "consumeImpl " + responseCode + " Consume pass " + purchase.b();
                                    break;
                                default:
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("order_id", purchase.a());
                                        ArrayList<String> sku = purchase.g();
                                        for (String s : sku) {
                                            object.put("sku", s);
                                        }
                                        object.put("state", 8);
                                        object.put("channel", "google");
                                        CallbackRegistry.getDefaultCallback().iabPurchaseCallback(object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    errMessage = ("consumeImpl Consume failed " + responseCode + " " + billingResult.a() + " " + purchase.b());
                                    break;

                            }
                        }

                        DebugLog.reportError(errMessage);
                    }
                });
            }

            @Override
            public void onCancel() {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled connection reports the order as state 8 on the UI thread, as
                        // a null result does.
                        CallbackDispatcher.notifyGoogleStateWithObject(orderJson, 8, "consumeImpl Consume error ");
                    }
                });
            }
        }, 3, false);
    }

    /**
     * Uses the purchase cached in SkuCache when there is one. In-app purchases are consumed, and
     * subscriptions are reported at once as state 0.
     */
    public void queryAndConsume(final JSONObject orderObject, final String sku, final String token, final String tag) {
        Purchase purchase = SkuCache.instance.getPurchase(sku);
        boolean isInApp = SkuCache.instance.isInApp(sku);

        if (purchase != null) {
            if (isInApp) {
                // A null token is passed as "" into consumePurchase's tag argument, so the assert
                // there holds on this path.
                final String purchaseToken = token != null ? token : "";
                consumePurchase(orderObject, purchase, purchaseToken);
            } else {
                Log.i("GIabDel", "subs order not need google consume");
                try {
                    JSONObject object = new JSONObject();
                    object.put("order_id", purchase.a());
                    ArrayList<String> skus = purchase.g();
                    for (String s : skus) {
                        object.put("sku", s);
                    }
                    object.put("state", 0);
                    object.put("channel", "google");
                    // Only subscriptions carry purchase.i(), under the key
                    // purchase_is_auto_renewing.
                    object.put("purchase_is_auto_renewing", purchase.i());
                    CallbackRegistry.getDefaultCallback().iabPurchaseCallback(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With nothing cached, ConsumeTask queries purchases of the type chosen by isInApp,
            // and QueryPurchasesListener then consumes or reports the order. isInApp comes from
            // the cache even though no purchase was found there.
            ensureConnected(new ConsumeTask(this, isInApp, orderObject, sku, token, tag), 3, false);
        }
    }

    /**
     * billingClient must be non-null here. Any nonzero code returns false. Code -1 also starts
     * connectWithRetry(null, 0), a single attempt that is not waited for, so this call still
     * returns false.
     */
    public static boolean checkSubscriptionSupported(final BillingManager manager) {
        final int responseCode = manager.billingClient.e("subscriptions").b();
        boolean supported = true;

        if (responseCode != 0) {
            supported = false;
            if (responseCode == -1) {
                manager.connectWithRetry(null, 0);
            }
        }
        return supported;
    }

    public boolean isInAppType() {
        if (TextUtils.isEmpty(skuType)) {
            skuType = "inapp";
            return true;
        } else if (skuType.contains("inapp")) {
            return true;
        }

        return false;
    }

    /**
     * An empty type is reset to "inapp" and answered false here, matching isInAppType's true.
     */
    public boolean isSubsType() {
        if (TextUtils.isEmpty(skuType)) {
            skuType = "inapp";
            return false;
        } else if (skuType.contains("subs")) {
            return true;
        }

        return false;
    }

    public void endConnection() {
        // The field keeps its reference after c(), so the connect paths decide from f() and d()
        // whether to reuse the client.
        if (billingClient != null) {
            billingClient.c();
        }
    }
}
