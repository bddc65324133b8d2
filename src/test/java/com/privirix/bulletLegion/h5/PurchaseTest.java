/*
 * Drives the SDK's store flows end to end through the game script: Google Play queries, purchases,
 * verification, consumption and resending of unfinished orders; Amazon purchases; and the
 * birthday, spending-limit and frozen-account checks. Each test fills the static catalogues and
 * purchase lists of BillingClient and PurchasingService, logs a guest in through the script, and
 * plays wrapper calls with play. It then waits with nth for the n-th event the app sends back and
 * checks that event's state field or its whole JSON. The tests read the server object for stored
 * birthdays and request counts, configure it with pendingPolls, or stop it. The store statics
 * outlive a test, so emptyStores must run before each one.
 */
package com.privirix.bulletLegion.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.QCSDKCallback;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.AlertManager;
import com.privirix.qcsdk.auth.AmazonIapHelper;
import com.privirix.qcsdk.auth.BillingManager;
import com.privirix.qcsdk.auth.CallbackRegistry;
import com.privirix.qcsdk.auth.SkuCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PurchaseTest extends SdkTest {

    /** The game asks for its products' prices before it sells them. */
    private static final String QUERY = "QCAbroadSDKWrapper.queryIap {\"skuList\":[\"gem_100\"]}";

    /**
     * Clears each static collection the store classes and SDK caches keep, and the remembered
     * alert dialog. Without this, products, owned purchases, receipts and cached SKUs from an
     * earlier test would answer this one. pickBirthday reads AlertManager.alertDialog, so a dialog
     * left over from a previous test would be clicked otherwise.
     */
    @Before
    public void emptyStores() {
        BillingClient.catalogue.clear();
        BillingClient.owned.clear();
        PurchasingService.catalogue.clear();
        PurchasingService.fulfilled.clear();
        PurchasingService.receipts.clear();
        SkuCache.instance.entries.clear();
        AmazonIapHelper.instance.products.clear();
        AmazonIapHelper.instance.purchases.clear();
        AlertManager.alertDialog = null;
    }

    @Test
    public void queryIapListsTheStoresProductsAndNullForTheOnesItLacks() throws Exception {
        product("gem_100", "inapp", 990000);
        init();
        // Two queries: the first asks for a listed and an unlisted SKU, the second only for the
        // unlisted one. The test expects three onIabQueryResult events in this order: gem_100's
        // details under result 0 (price_micros 990000, show_price $0.99), then the text null, then
        // result 0 with no products.
        play("QCAbroadSDKWrapper.queryIap {\"skuList\":[\"gem_100\",\"gem_none\"]}",
                "QCAbroadSDKWrapper.queryIap {\"skuList\":[\"gem_none\"]}");
        // The original field must equal the catalogue entry's a() value written as a quoted JSON
        // string, so the SDK passes that value on unchanged.
        assertEquals(Arrays.asList("{\"result\":0,\"gem_100\":{\"original\":" + JSONObject.quote(BillingClient.catalogue.get("gem_100").a())
                + ",\"price_micros\":990000,\"currency_code\":\"USD\",\"show_price\":\"$0.99\"}}", "null", "{\"result\":0}"),
                events("onIabQueryResult"));
    }

    @Test
    public void purchaseWithoutLoginReportsState10AndSaysSo() throws Exception {
        init();
        // Logging out first leaves no session, so the Google purchase ends with state 10 and a
        // dialog saying so.
        play("QCAbroadSDKWrapper.logout", "QCAbroadSDKWrapper.iabPurchase gem_100");
        assertEquals(10, state(nth("onIabPurchaseResult", 1)));
        assertTrue(dialogShows("You are not logged in"));
        // The Amazon entry point is checked for the same state 10, on its own event name,
        // onIapPurchaseCallback.
        QCPlatform.getInstance().amazonIapPurchase("coin_1");
        assertEquals(10, state(nth("onIapPurchaseCallback", 1)));
    }

    @Test
    public void purchaseAsksTheBirthdayOnceThenTheStoreScreenEndsCancelled() throws Exception {
        product("gem_100", "inapp", 990000);
        String name = login();
        // The user cancels the birthday dialog: the purchase ends with state 3 and no birthday is
        // stored, so the next purchase asks again.
        play("QCAbroadSDKWrapper.iabPurchase gem_100", "tap Cancel");
        assertEquals(3, state(nth("onIabPurchaseResult", 1)));
        assertEquals(null, server.user(name).birthday);
        play("QCAbroadSDKWrapper.iabPurchase gem_100");
        // This time a date is picked; the store screen then ends without payment, again with state
        // 3 on the google channel, and 1980-01-01 is now stored on the server.
        pickBirthday();
        assertEquals("{\"state\":3,\"channel\":\"google\"}", nth("onIabPurchaseResult", 2));
        assertEquals("1980-01-01", server.user(name).birthday);
        assertTrue(dialogShows("Purchase cancelled"));
    }

    @Test
    public void purchaseAskedWhileTheGamesBirthdayDialogIsOpenGoesOnAfterIt() throws Exception {
        product("gem_100", "inapp", 990000);
        String name = login();
        // The game opens the birthday dialog itself, and the purchase request arrives while it is
        // open; the test expects the purchase to go on once that date is confirmed.
        QCPlatform.getInstance().showQCAgeVerDialog();
        play("QCAbroadSDKWrapper.iabPurchase gem_100");
        pickBirthday();
        assertEquals("{\"state\":3,\"channel\":\"google\"}", nth("onIabPurchaseResult", 1));
        assertEquals("1980-01-01", server.user(name).birthday);
    }

    @Test
    public void purchaseOverTheMonthlyLimitOfAMinorShowsTheLimit() throws Exception {
        // 150000000 micros is a price of $150.0, because product() divides by 1000000.0; with a
        // 2015 birthday the user counts as a minor, and the test expects state 12 and the
        // monthly-limit message.
        product("gem_big", "inapp", 150000000);
        server.user(login()).birthday = "2015-01-01";
        play("QCAbroadSDKWrapper.iabPurchase gem_big");
        assertEquals(12, state(nth("onIabPurchaseResult", 1)));
        assertTrue(dialogShows("今月の購入上限金額に達しています。"));
    }

    @Test
    public void paidPurchaseIsAcknowledgedVerifiedAndConsumed() throws Exception {
        product("gem_100", "inapp", 990000);
        // The adult birthday is written on the server directly, so this purchase does not stop at
        // the birthday dialog.
        server.user(login()).birthday = "1990-01-01";
        // Querying first gives the SDK the product details that the purchase and verification
        // below work with.
        play(QUERY);
        // The purchase is unacknowledged and also listed as owned, so the SDK has something to
        // acknowledge now and consume later.
        Purchase paid = purchase("gem_100", "GPA.1", false);
        BillingClient.owned.add(paid);
        pay(paid);
        assertEquals("{\"sku\":\"gem_100\",\"order_id\":\"GPA.1\",\"channel\":\"google\",\"state\":7}", nth("onIabPurchaseResult", 1));
        // Verification sends exactly one /pay/verify request, reports state 9 and consumes the
        // purchase, which empties BillingClient.owned.
        play("QCAbroadSDKWrapper.iabVerify " + order("gem_100"));
        assertEquals("{\"order_id\":\"GPA.1\",\"sku\":\"gem_100\",\"state\":9,\"channel\":\"google\"}", nth("onIabPurchaseResult", 2));
        assertEquals(1, count("/pay/verify"));
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void pendingOrderIsPolledUntilTheServerFinishesIt() throws Exception {
        product("gem_100", "inapp", 990000);
        login();
        play(QUERY);
        // With two pending replies set, the test expects three /pay/order/state polls before state
        // 9 arrives.
        server.pendingPolls = 2;
        pay(purchase("gem_100", "GPA.2", true));
        play("QCAbroadSDKWrapper.iabVerify " + order("gem_100"));
        assertEquals(9, state(nth("onIabPurchaseResult", 2)));
        assertEquals(3, count("/pay/order/state"));
    }

    @Test
    public void verifyRetriesWhenTheServerIsDownThenReportsState17() throws Exception {
        product("gem_100", "inapp", 990000);
        login();
        play(QUERY);
        pay(purchase("gem_100", "GPA.3", true));
        // With the server stopped, each verify request fails; after its retries the SDK reports
        // state 17, and the total of two events shows no interim event was sent.
        server.stop();
        play("QCAbroadSDKWrapper.iabVerify " + order("gem_100"));
        assertEquals(17, state(nth("onIabPurchaseResult", 2)));
        assertEquals(2, events("onIabPurchaseResult").size());
    }

    @Test
    public void verifyOfAnOrderTheServerHoldsInvalidReportsState15() throws Exception {
        product("gem_100", "inapp", 990000);
        login();
        play(QUERY);
        // With an empty order id, the test expects state 15 and the invalid-order dialog.
        pay(purchase("gem_100", "", true));
        play("QCAbroadSDKWrapper.iabVerify " + order("gem_100"));
        assertEquals(15, state(nth("onIabPurchaseResult", 2)));
        assertTrue(dialogShows("The order is invalid."));
    }

    @Test
    public void updateAndVerifyDeliverAnUnfinishedPurchaseAgainAndFinishIt() throws Exception {
        product("gem_100", "inapp", 990000);
        login();
        // This acknowledged purchase is owned without ever having gone through pay or a query.
        BillingClient.owned.add(purchase("gem_100", "GPA.4", true));
        // The SDK knows neither the purchase nor the product yet: it asks the store again.
        play("QCAbroadSDKWrapper.iabVerify " + order("gem_100"));
        // The first verify yields state 14 and then the owned purchase resent with state 7; only
        // the second verify finishes it with state 9.
        assertEquals(14, state(nth("onIabPurchaseResult", 1)));
        assertEquals(7, state(nth("onIabPurchaseResult", 2)));
        play("QCAbroadSDKWrapper.iabVerify " + order("gem_100"));
        assertEquals(9, state(nth("onIabPurchaseResult", 3)));
        // A new unfinished purchase, GPA.6, is found by updateIab, which resends it with state 7;
        // after its verification nothing remains owned.
        BillingClient.owned.add(purchase("gem_100", "GPA.6", true));
        play("QCAbroadSDKWrapper.updateIab");
        assertEquals("{\"sku\":\"gem_100\",\"order_id\":\"GPA.6\",\"channel\":\"google\",\"state\":7}", nth("onIabPurchaseResult", 4));
        play("QCAbroadSDKWrapper.iabVerify " + order("gem_100"));
        assertEquals(9, state(nth("onIabPurchaseResult", 5)));
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void subscriptionIsVerifiedWithoutConsumingAndDeliveredAgain() throws Exception {
        product("gem_100", "inapp", 990000);
        product("vip", "subs", 4990000);
        server.user(login()).birthday = "1990-01-01";
        // skuType names both kinds, inapp and subs.
        play("QCAbroadSDKWrapper.queryIap {\"skuList\":[\"gem_100\"],\"skuType\":\"inapp,subs\"}");
        // The subscription entry point is called on QCPlatform directly; the test expects state 3
        // as its first event.
        QCPlatform.getInstance().iabSubsPurchase("vip");
        assertEquals(3, state(nth("onIabPurchaseResult", 1)));
        Purchase paid = purchase("vip", "GPA.5", false);
        BillingClient.owned.add(paid);
        pay(paid);
        // Before its verification the server does not know the order: still only purchased.
        assertEquals(1, state(nth("onIabPurchaseResult", 2)));
        // Subscription verification reports state 0 and purchase_is_auto_renewing true, matching
        // the autoRenewing flag that purchase() sets; the purchase stays owned because
        // subscriptions are not consumed.
        QCPlatform.getInstance().iabSubsVerify(new JSONObject(order("vip")));
        assertEquals("{\"order_id\":\"GPA.5\",\"sku\":\"vip\",\"state\":0,\"channel\":\"google\",\"purchase_is_auto_renewing\":true}",
                nth("onIabPurchaseResult", 3));
        assertEquals(1, BillingClient.owned.size());
        // Because the subscription is still owned, updateIab delivers it again, with state 0.
        play("QCAbroadSDKWrapper.updateIab");
        assertEquals(0, state(nth("onIabPurchaseResult", 4)));
    }

    @Test
    public void amazonQueryPurchaseVerifyAndUpdate() throws Exception {
        PurchasingService.catalogue.put("coin_1", new Product("coin_1", "$1.99", "Coins"));
        String name = login();
        final List<String> calls = recordSdkCallbacks();
        // Only coin_1 is in the Amazon catalogue, so the proxy records coin_x through
        // onIapQuerySkuDetailsUnavailable and coin_1 through onIapQuerySkuDetailsSuccess, in that
        // order.
        QCPlatform.getInstance().amazonIapQuerySkuDetailsAsync(new JSONObject(
                "{\"sku_list\":[{\"sku\":\"coin_1\"},{\"sku\":\"coin_x\"}],\"markpetplace_list\":[\"US\"]}"));
        player.settle();
        assertEquals("[onIapQuerySkuDetailsUnavailable [coin_x], onIapQuerySkuDetailsSuccess [coin_1]]", calls.toString());
        QCPlatform.getInstance().amazonIapPurchase("coin_1");
        player.settle();
        // The Amazon purchase also asks for the birthday first; once a date is picked, the test
        // expects state -1 on onIapPurchaseCallback.
        pickBirthday();
        assertEquals(-1, state(nth("onIapPurchaseCallback", 1)));
        assertEquals("1980-01-01", server.user(name).birthday);
        Receipt receipt = new Receipt("R1", "coin_1", ProductType.CONSUMABLE, false);
        PurchasingService.receipts.add(receipt);
        // The store's answer is played by calling the registered listener directly with a
        // SUCCESSFUL response for the user id the helper holds; the receipt is also kept in
        // receipts, which the test later expects to be emptied.
        PurchasingService.listener.onPurchaseResponse(new PurchaseResponse(new RequestId(), PurchaseResponse.RequestStatus.SUCCESSFUL,
                new UserData(AmazonIapHelper.instance.userId, "US"), receipt));
        assertEquals(1, state(nth("onIapPurchaseCallback", 2)));
        // Verification needs the receipt id and currency on top of the game's order; it reports
        // state 9 and marks R1 fulfilled in the store.
        QCPlatform.getInstance().amazonIapVerify(new JSONObject(order("coin_1")).put("receipt_id", "R1").put("currency_code", "USD"));
        assertEquals("{\"receipt_id\":\"R1\",\"sku\":\"coin_1\",\"state\":9,\"channel\":\"amazon\"}", nth("onIapPurchaseCallback", 3));
        assertEquals("[R1 FULFILLED]", PurchasingService.fulfilled.toString());
        // An unfinished receipt is delivered again; its verification is pending once, then finished.
        PurchasingService.receipts.add(new Receipt("R2", "coin_1", ProductType.CONSUMABLE, false));
        QCPlatform.getInstance().amazonIapPurchaseUpdate();
        assertEquals("{\"state\":1,\"sku\":\"coin_1\",\"receipt_id\":\"R2\",\"channel\":\"amazon\"}", nth("onIapPurchaseCallback", 4));
        // One pending reply is set, so R2's verification polls once more before it reports state
        // 9.
        server.pendingPolls = 1;
        QCPlatform.getInstance().amazonIapVerify(new JSONObject(order("coin_1")).put("receipt_id", "R2").put("currency_code", "USD"));
        assertEquals(9, state(nth("onIapPurchaseCallback", 5)));
        assertTrue(PurchasingService.receipts.isEmpty());
    }

    @Test
    public void frozenAccountShowsTheRepayDialog() throws Exception {
        String name = login();
        // The frozen flag is set after the first login, so only the second guest login meets it.
        server.user(name).frozen = true;
        play("QCAbroadSDKWrapper.logout", "QCAbroadSDKWrapper.login", "tap Guest");
        assertTrue(dialogShows("This account is frozen until an unpaid order is settled."));
    }

    // ---------------------------------------------------------------- helpers

    private static int state(String event) throws Exception {
        // Throws if the event is not JSON or has no state field.
        return new JSONObject(event).getInt("state");
    }

    /**
     * Counts recorded requests that contain the path with a space on each side, so /pay/verify
     * does not match a longer path that begins with it; the list's lock is held while iterating.
     */
    private int count(String path) {
        int n = 0;
        synchronized (server.requests) {
            for (String request : server.requests) {
                n += request.contains(" " + path + " ") ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * True if any dialog still on screen has visible text containing the given text as a
     * substring; dialogs shown earlier and since dismissed are skipped.
     */
    private boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ScriptPlayer.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** What the SDK tells its QCSDKCallback (the game's wrapper), besides telling the wrapper. */
    private static List<String> recordSdkCallbacks() {
        final List<String> calls = new ArrayList<>();
        final QCSDKCallback game = CallbackRegistry.getDefaultCallback();
        // Replaces the default callback with a dynamic proxy. The proxy forwards every call to the
        // callback it replaced, so the game still receives them.
        CallbackRegistry.defaultCallback = (QCSDKCallback) Proxy.newProxyInstance(QCSDKCallback.class.getClassLoader(),
                new Class<?>[]{QCSDKCallback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Only onIapQuery calls are recorded, as the method name plus the SKUs of
                        // the list argument.
                        if (method.getName().startsWith("onIapQuery")) {
                            List<String> skus = new ArrayList<>();
                            // A call without arguments records an empty list; Product items are
                            // shown by SKU, anything else by String.valueOf.
                            for (Object item : args == null ? Collections.emptyList() : (List<?>) args[0]) {
                                skus.add(item instanceof Product ? ((Product) item).getSku() : String.valueOf(item));
                            }
                            calls.add(method.getName() + " " + skus);
                        }
                        return method.invoke(game, args);
                    }
                });
        return calls;
    }

    /** Init and a guest login through the chooser; returns the account name. */
    private String login() throws Exception {
        init();
        // The SDK's session outlives a test; the server's does not.
        play("QCAbroadSDKWrapper.logout", "QCAbroadSDKWrapper.login", "tap Guest");
        return new JSONObject(nth("onLoginResult", 1)).getJSONObject("data").getString("name");
    }

    /** The n-th (from 1) event of that name, once the app has sent it. */
    private String nth(String event, int n) {
        // Waits up to 30 seconds, settling the app between checks, for at least n events of that
        // name; on timeout the assertion message lists the events seen. For example,
        // nth("onIabPurchaseResult", 2) returns the element at index 1.
        long end = System.currentTimeMillis() + 30000;
        while (events(event).size() < n && System.currentTimeMillis() < end) {
            player.settle();
        }
        assertTrue(event + ": " + events(event), events(event).size() >= n);
        return events(event).get(n - 1);
    }

    /** Takes the date the birthday dialog offers and confirms it. */
    private void pickBirthday() {
        // The spWay1 view is clicked to take the offered date before the buttons are tapped.
        AlertManager.alertDialog.view.findViewById(R.id.spWay1).performClick();
        play("tap 確認", "tap OK");
    }

    private static void product(String sku, String type, long micros) throws Exception {
        // Builds the store's product JSON; the price is a dollar sign followed by micros divided
        // by 1000000.0, so 990000 becomes $0.99 and 4990000 becomes $4.99.
        BillingClient.catalogue.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
                .put("price", "$" + micros / 1000000.0).put("price_amount_micros", micros)
                .put("price_currency_code", "USD").put("description", sku).toString()));
    }

    private static Purchase purchase(String sku, String orderId, boolean acknowledged) throws Exception {
        // Purchase JSON with purchaseState 1 and autoRenewing always true; token and signature
        // derive from the order id, so GPA.1 gives token-GPA.1 and sig-GPA.1, and an empty id is
        // written as is.
        return new Purchase(new JSONObject().put("orderId", orderId).put("purchaseToken", "token-" + orderId)
                .put("purchaseState", 1).put("acknowledged", acknowledged).put("autoRenewing", true)
                .put("productIds", new org.json.JSONArray().put(sku)).toString(), "sig-" + orderId);
    }

    /** The store's purchase screen ends paid: only a test does this. */
    private void pay(Purchase purchase) {
        // Calls the purchases listener of the billing client BillingManager holds, with response
        // code 0. It then settles, so the SDK's reaction and its event are finished before the
        // caller checks.
        BillingManager.INSTANCE.billingClient.purchasesUpdatedListener
                .onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(purchase));
        player.settle();
    }

    /** The order the game verifies. */
    private static String order(String sku) throws Exception {
        // For gem_100 this gives sku gem_100 and order_id game-gem_100, with fixed server, price
        // and extra fields; the Amazon verifications add receipt_id and currency_code to it.
        return new JSONObject().put("sku", sku).put("order_id", "game-" + sku).put("server_id", 1)
                .put("cny_cent", 700).put("usd_price", 99).put("extra", "x").toString();
    }
}
