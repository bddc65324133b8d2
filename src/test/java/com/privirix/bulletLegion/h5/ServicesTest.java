/*
 * Calls QCPlatform's chat, review, Play Games, analytics, ad and push entry points, either
 * directly or through script lines played by the inherited ScriptPlayer. After each step, settle
 * lets queued work finish, and the test then reads what was left behind: the static lists kept by
 * Unicorn, AchievementsClient, LeaderboardsClient and AppsFlyerLib, the server's request log,
 * script events, and the callback entries in got. Tests that need the game's callback begin with
 * ShareTest.start, which puts a recorder over got; the others use the inherited init. Static lists
 * outlive a single test, so each is cleared before the calls whose effects it checks.
 */
package com.privirix.bulletLegion.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.auth.HttpClient;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.Unicorn;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Customer-service chat, review, Play Games, analytics, ads and push, from the game's calls to the
 * stand-ins, the server and back to the game.
 */
public class ServicesTest extends SdkTest {

    /**
     * Filled by ShareTest.recorder with one "method argument" entry per callback. The list is
     * synchronized because callbacks may come on threads other than the test's.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<String>());
    /**
     * This is the same singleton the game script reaches, so direct calls and script lines share
     * its state.
     */
    private final QCPlatform sdk = QCPlatform.getInstance();

    @Test
    public void serviceChatOpensSwitchesLanguageTakesUserDataAndReportsUnreadCounts() throws Exception {
        // Inits the SDK with the recorder and agrees to the privacy; start then clears got, so
        // only the events below are counted.
        ShareTest.start(this, got);
        // Unicorn.calls is static and still holds entries from earlier tests.
        Unicorn.calls.clear();
        sdk.openServiceChat("qiyu");
        sdk.updateServiceChatLanguage("zh_TW");
        // The language code zh_TW reaches the chat split at the underscore into language zh and
        // country TW.
        assertEquals(Arrays.asList("openServiceActivity Customer service null Bullet Legion GameID_1001 robotFirst=true robotId=1",
                "setLocalLanguage zh TW"), Unicorn.calls);
        // No message has come yet, so the count starts at 0.
        assertEquals(0, sdk.getServiceMsgUnreadCount());
        // A message comes in: the chat tells its listener, and the game hears the count.
        Unicorn.unreadCountListener.onUnreadCountChange(2);
        assertEquals("[onServiceMsgUnreadCountChanged 2]", got.toString());
        // A guest login is what gives the chat user data its isGuest entry with value YES.
        play("QCAbroadSDKWrapper.login", "tap Guest");
        sdk.setUserCustomData(new JSONObject().put("vip", 3));
        // The hand-over of user data is queued, so it has to settle before userInfo is read.
        player.settle();
        String data = Unicorn.userInfo.data;
        // The game's own keys come first, then the SDK's gameId entry built from game id 1001.
        assertTrue(data, data.startsWith("[{\"key\":\"vip\",\"label\":\"vip\",\"value\":3},{\"key\":\"gameId\",\"label\":\"GameID\",\"value\":\"1001\"}"));
        assertTrue(data, data.contains("{\"key\":\"isGuest\",\"label\":\"游客账号\",\"value\":\"YES\"}"));
    }

    @Test
    public void chatImageLoaderHandedOverAtTheStartLoadsImagesScaledAndFailsOnAMissingFile() throws Exception {
        File image = File.createTempFile("chat", ".png");
        image.deleteOnExit();
        // A 40x20 image. Asked for 10x10, the loader keeps the aspect ratio: scale 40/10 = 4 gives
        // 10x5.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", image);
        ImageLoaderListener listener = new ImageLoaderListener() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                got.add("loaded " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            @Override
            public void onLoadFailed(Throwable cause) {
                got.add("failed " + cause.getClass().getSimpleName());
            }
        };
        // Unicorn.imageLoader was handed over when the app started, so this test needs no init.
        Unicorn.imageLoader.loadImage("file://" + image.getPath(), 10, 10, listener);
        player.settle();
        // The appended .missing names no file, so the load ends in onLoadFailed with
        // FileNotFoundException.
        Unicorn.imageLoader.loadImage("file://" + image.getPath() + ".missing", 10, 10, listener);
        player.settle();
        assertEquals("[loaded 10x5, failed FileNotFoundException]", got.toString());
    }

    @Test
    public void reviewFlowReportsItsEndToTheGame() {
        ShareTest.start(this, got);
        // Once settled, the end of the review flow reaches the game as onReviewFlowResult true.
        sdk.launchReviewFlow();
        player.settle();
        assertEquals("[onReviewFlowResult true]", got.toString());
    }

    @Test
    public void playGamesServicesWorkAfterAGoogleSignInOnly() {
        init();
        // A Google login followed by a logout leaves Play Games unavailable, so every games call
        // below reports nothing.
        play("QCAbroadSDKWrapper.login", "tap Log in with Google", "QCAbroadSDKWrapper.logout");
        // The lists are cleared after the logout, so reports from the login itself do not count.
        AchievementsClient.reported.clear();
        LeaderboardsClient.scores.clear();
        assertFalse(sdk.isGoogleGameAvailable());
        callGames();
        assertEquals("[] []", AchievementsClient.reported + " " + LeaderboardsClient.scores);

        play("QCAbroadSDKWrapper.login", "tap Log in with Google");
        // A new Google login makes the games calls go through; external is cleared so only the
        // screens callGames opens are seen.
        player.external.clear();
        assertTrue(sdk.isGoogleGameAvailable());
        callGames();
        // The order follows callGames: reveal, unlock, then the two-argument unlock as an
        // increment of 5, and the board score.
        assertEquals("[reveal a1, unlock a2, increment a3 5] [board1 42]", AchievementsClient.reported + " " + LeaderboardsClient.scores);
        String screens = player.external.toString();
        assertTrue(screens, screens.contains("VIEW_ACHIEVEMENTS") && screens.contains("VIEW_LEADERBOARD_SCORES"));
    }

    /**
     * Makes every Play Games call once, then settles so the client calls finish before any list is
     * read.
     */
    private void callGames() {
        sdk.showGoogleAchievements();
        sdk.showGoogleLeaderBoard("board1");
        sdk.submitGoogleLeaderBoardScore("board1", 42);
        sdk.revealGoogleAchievement("a1");
        sdk.unlockGoogleAchievement("a2");
        sdk.unlockGoogleAchievement("a3", 5);
        player.settle();
    }

    @Test
    public void analyticsEventsReachTheirStandInsAndTheServer() throws Exception {
        init();
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        // Cleared so that only the calls below are counted, whatever init logged.
        appsFlyer.events.clear();
        appsFlyer.calls.clear();
        // def_event names the event and the remaining keys become its values, for example level_up
        // with {level=3}.
        play("AppsFlyerWrapper.logEvent {\"def_event\":\"level_up\",\"level\":3}",
                "AppsFlyerWrapper.logPurchaseEvent {\"price\":\"0.99\",\"sku\":\"gem_1\",\"currency\":\"USD\"}");
        sdk.customAnalyticsEvent(new JSONObject("{\"def_event\":\"boss\",\"id\":7}"));
        sdk.logAnalyticsEvent(new JSONObject("{\"def_event\":\"quest\",\"step\":1}"));
        // customEvent and setAnalyticsUserProperty log no event; each becomes a setAdditionalData
        // call, and the property name/value pair is folded into {tier=gold}.
        sdk.customEvent(new JSONObject("{\"server\":\"s1\"}"));
        sdk.setAnalyticsUserProperty(new JSONObject("{\"user_property_name\":\"tier\",\"user_property_value\":\"gold\"}"));
        sdk.setFbLogEvent("fb_mobile_tutorial_completion");
        final List<String> answer = new ArrayList<>();
        // answer records either outcome, so a single entry proves exactly one reply came.
        sdk.trackPoint("open_shop", new HttpClient.HttpCallback() {
            public void onSuccess(String responseStr) {
                answer.add(responseStr);
            }

            public void onError(int code, String desc, Exception exception) {
                answer.add("error " + code);
            }
        });
        player.settle();
        // Four events: the two script lines, then customAnalyticsEvent and logAnalyticsEvent, in
        // that order.
        assertEquals(4, appsFlyer.events.size());
        assertEquals("level_up {level=3}", appsFlyer.events.get(0));
        String purchase = appsFlyer.events.get(1);
        // price, sku and currency are renamed to af_revenue, af_content_id and af_currency, and
        // af_content_type charge is added.
        for (String field : new String[]{"af_purchase {", "af_revenue=0.99", "af_content_id=gem_1", "af_currency=USD", "af_content_type=charge"}) {
            assertTrue(purchase, purchase.contains(field));
        }
        assertEquals(Arrays.asList("boss {id=7}", "quest {step=1}"), appsFlyer.events.subList(2, 4));
        assertEquals(Arrays.asList("setAdditionalData {server=s1}", "setAdditionalData {tier=gold}"), appsFlyer.calls);
        assertEquals("[fb_mobile_tutorial_completion]", sdk.getFbEventLogger().events.toString());
        assertTrue(server.requests.toString(), server.requests.contains("POST /track/point {point=open_shop}"));
        assertEquals(1, answer.size());
        assertEquals(200, new JSONObject(answer.get(0)).getInt("code"));
    }

    @Test
    public void adsInitAndReportThatNoAdIsAvailable() {
        // The ads init reports 0 without any SDK init before it.
        play("IronSourceWrapper.init {}");
        assertEquals("0", last("onIronSourceInit"));
        // With no ad available, every load and every show reports this same error JSON.
        String noAd = "{\"channel\":\"IronSource\",\"result\":-2,\"errMsg\":\"No ads to show\",\"errCode\":509}";
        play("IronSourceWrapper.loadAd {}");
        assertEquals(Arrays.asList(noAd), events("onAdError"));
        // Both forms of showAd, with and without a placement, add one error each, which makes
        // three with the load.
        play("IronSourceWrapper.showAd", "IronSourceWrapper.showAd level_end");
        assertEquals(Arrays.asList(noAd, noAd, noAd), events("onAdError"));
        assertEquals(Collections.emptyList(), events("onAdLoaded"));
    }

    @Test
    public void pushTokenGoesToTheServerOnlyForFirebase() {
        init();
        // Only the FIREBASE token is posted to /message/push/token; the JPUSH one never reaches
        // the server.
        sdk.setPushTokenAndPlatform("fcm-token-1", "FIREBASE");
        sdk.setPushTokenAndPlatform("jpush-token-1", "JPUSH");
        player.settle();
        List<String> sent = new ArrayList<>();
        // The request list is copied, so the loop reads a snapshot while the server may still
        // append to it.
        for (String request : new ArrayList<>(server.requests)) {
            if (request.startsWith("POST /message/push/token")) {
                sent.add(request);
            }
        }
        assertEquals("[POST /message/push/token {token=fcm-token-1}]", sent.toString());
    }
}
