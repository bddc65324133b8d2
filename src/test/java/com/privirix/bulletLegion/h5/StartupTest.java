/*
 * Plays the game's start-up calls through the inherited play helper and checks what follows: the
 * requests the test server logged, the text of the latest dialog, the callbacks returned to the
 * script, the window flags and log lines. Most tests play a script call or a tap, let posted work
 * run, then assert. The count and dialogText helpers read the shared server and dialog state.
 * Tests that change singletons, such as the wrapper's initialized flag or the HTTP failure hook,
 * set them back themselves when later checks depend on it.
 */
package com.privirix.bulletLegion.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.cocos.lib.JsbBridge;

import com.privirix.bulletLegion.h5.sdk.QCAbroadSDKWrapper;
import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.Login2Activity;
import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.HttpReqFailCb;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Start-up: init, privacy, language, device info, as the game's script and QCPlatform's callers
 * reach them.
 */
public class StartupTest extends SdkTest {

    /**
     * Counts logged entries that contain the fragment as a substring, so one call can match method
     * and path together. For example, 153 expects 4 for the language config: one from init and one
     * from each of the three language changes.
     */
    private int count(String request) {
        int n = 0;
        // Holds the list's lock while iterating, so the server cannot add an entry partway through
        // the loop.
        synchronized (server.requests) {
            for (String r : server.requests) {
                n += r.contains(request) ? 1 : 0;
            }
        }
        return n;
    }

    private String dialogText() {
        // Reads only the most recent dialog. ShadowDialog returns null when no dialog has been
        // shown, so calling this before any dialog fails with a NullPointerException.
        return ScriptPlayer.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void initFetchesLanguageShowsPrivacyReadsConfigAndActivates() {
        play("QCAbroadSDKWrapper.init {}");
        assertEquals(1, count("GET /v2/language/config"));
        // The privacy dialog comes first. The init result stays unset until the user taps Agree.
        assertTrue(dialogText().contains("Agree"));
        assertNull(last("onInitResult"));
        play("tap Agree");
        assertEquals("0", last("onInitResult"));
        // The config read and the activation both follow the tap on Agree, not the init call.
        assertEquals(1, count("GET /config"));
        assertEquals(1, count("POST /activation"));
        String deviceId = QCPlatform.getInstance().getUUID();
        assertTrue(deviceId.startsWith("dev"));
        // Once per install: a second init neither asks again nor activates again, and now names the device.
        play("QCAbroadSDKWrapper.init {}");
        // events keeps every result in order, so this shows that the second init reported 0 a
        // second time.
        assertEquals("[0, 0]", events("onInitResult").toString());
        // The config is read on every init, but activation happens only once.
        assertEquals(2, count("GET /config"));
        assertEquals(1, count("POST /activation"));
        assertEquals(deviceId, server.lastDeviceId);
    }

    @Test
    public void initWithAnAutoLoginIsDoneAsWithTheGuestOne() {
        // Both plays run in one call: init with the auto-login options, then the tap on the
        // privacy dialog.
        play("QCAbroadSDKWrapper.init {\"auto_login\":true,\"auto_login_type\":\"sms\"}", "tap Agree");
        assertEquals("0", last("onInitResult"));
        assertTrue(AppConfig.initDone);
    }

    @Test
    public void loginSentBeforeInitRunsOnceAfterIt() throws Exception {
        // The wrapper is the game's one instance: as a fresh start, it has not seen init yet.
        Field initialized = QCAbroadSDKWrapper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Clears the private flag on the shared wrapper by reflection. Without this, an init from
        // an earlier test would count and login would not wait.
        initialized.setBoolean(QCAbroadSDKWrapper.shared, false);
        play("QCAbroadSDKWrapper.login", "QCAbroadSDKWrapper.init {}");
        // The login that came before init opens nothing while the privacy dialog is open.
        assertTrue(player.top() instanceof AppActivity);
        play("tap Agree");
        // The queued login runs once the user agrees.
        assertTrue(player.top() instanceof Login2Activity);
        play("back");
        assertTrue(player.top() instanceof AppActivity);
        play("QCAbroadSDKWrapper.init {}");
        // A second init does not replay the login that was already used, so the game activity
        // stays on top.
        assertTrue(player.top() instanceof AppActivity);
    }

    @Test
    public void queryDeviceInfoSendsTheFiveFields() throws Exception {
        play("QCAbroadSDKWrapper.queryDeviceInfo");
        JSONObject info = new JSONObject(last("onNativeDeviceInfo"));
        assertEquals("Android", info.getString("system"));
        assertEquals(android.os.Build.VERSION.RELEASE, info.getString("system_version"));
        assertEquals(android.os.Build.VERSION.SDK_INT, info.getInt("system_sdk_code"));
        assertEquals(android.os.Build.MODEL, info.getString("device_model"));
        assertEquals(android.os.Build.BRAND, info.getString("device_brand"));
        // Checks the key count so the JSON cannot hold any fields beyond the five checked above.
        assertEquals(5, info.length());
    }

    @Test
    public void setKeepScreenOnOneSetsTheFlagAnythingElseClearsIt() {
        play("QCAbroadSDKWrapper.setKeepScreenOn 1");
        assertTrue(keepScreenOn());
        // Only the string "1" sets the flag. "true" clears it like any other value.
        play("QCAbroadSDKWrapper.setKeepScreenOn true");
        assertFalse(keepScreenOn());
    }

    private boolean keepScreenOn() {
        // Masks the window flags down to the keep-screen-on bit.
        return (player.game().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void checkPrivacyReportsSuccessAfterTheUserAgrees() {
        // Clears earlier log lines so a report logged by another test cannot satisfy
        // privacyReported.
        ShadowLog.clear();
        // Calls the platform directly, with the wrapper as the callback, instead of going through
        // the script.
        QCPlatform.getInstance().checkPrivacy(player.game(), new JSONObject(), QCAbroadSDKWrapper.shared);
        player.settle();
        // Nothing is reported while the dialog waits for an answer.
        assertFalse(privacyReported());
        play("tap Agree");
        assertTrue(privacyReported());
    }

    private static boolean privacyReported() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QCAbroadSDKWrapper")) {
            // Needs an exact match on the message under the wrapper's tag.
            if (item.msg.equals("checkPrivacySuccess callback")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void changeAppLanguageSwitchesTheSdkTextsAndReusesACachedPack() {
        init();
        assertEquals("en", QCPlatform.getInstance().getAppLanguage());
        assertEquals("Retry", ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_init_retry, "qc_sdk_msg_init_retry"));
        QCPlatform.getInstance().changeAppLanguage("ja");
        player.settle();
        assertEquals("ja", QCPlatform.getInstance().getAppLanguage());
        // The Japanese pack is fetched from the server and replaces the built-in English string.
        assertEquals("再試行", ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_init_retry, "qc_sdk_msg_init_retry"));
        QCPlatform.getInstance().changeAppLanguage("zh_TW");
        player.settle();
        assertEquals("重試", ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_init_retry, "qc_sdk_msg_init_retry"));
        QCPlatform.getInstance().changeAppLanguage("ja");
        player.settle();
        assertEquals("再試行", ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_init_retry, "qc_sdk_msg_init_retry"));
        assertEquals(4, count("GET /v2/language/config"));
        // Four config fetches but only one Japanese pack fetch: switching back to "ja" reuses the
        // pack loaded the first time.
        assertEquals(1, count("GET /lang/ja-jp"));
    }

    @Test
    public void failedRequestIsToldToTheHookAndReportedToTheServer() {
        init();
        final List<Integer> codes = new ArrayList<>();
        QCPlatform.getInstance().setHttpReqFailCb(new HttpReqFailCb() {
            @Override
            public void onFail(String tag, int code, Exception exception) {
                codes.add(code);
            }
        });
        // The server answers this path with 500 from now on.
        server.broken.add("/v2/language/config");
        QCPlatform.getInstance().changeAppLanguage("ja");
        player.settle();
        // Removes the hook from the platform singleton so it cannot record failures from later
        // tests.
        QCPlatform.getInstance().setHttpReqFailCb(null);
        assertEquals("[500]", codes.toString());
        // A failed fetch leaves the previous language in place.
        assertEquals("en", QCPlatform.getInstance().getAppLanguage());
        // The failure is also sent to the server, which logs it once.
        assertEquals(1, count("HttpWrapper onError - httpCode： 500"));
    }

    @Test
    public void unreachableServerOffersRetryAndExitAndRetryGoesOn() throws Exception {
        // With the server down, init cannot fetch the language config and shows the retry and exit
        // dialog instead of the privacy one.
        server.stop();
        play("QCAbroadSDKWrapper.init {}");
        assertTrue(dialogText().contains("Could not find the server"));
        assertTrue(dialogText().contains("Exit game"));
        assertNull(last("onInitResult"));
        server.start();
        // Retry runs init again against the restarted server, and Agree then finishes it.
        play("tap Retry", "tap Agree");
        assertEquals("0", last("onInitResult"));
    }

    @Test
    public void initFailsWhenTheConfigCannotBeRead() throws Exception {
        play("QCAbroadSDKWrapper.init {}");
        // Stops the server after the privacy dialog but before Agree, so the config read that
        // follows the tap fails with -2.
        server.stop();
        play("tap Agree");
        assertEquals("-2", last("onInitResult"));
        server.start();
        // The server now answers the config with a refusal message, which the SDK shows in a
        // dialog.
        server.configRefusal = "Game closed";
        play("QCAbroadSDKWrapper.init {}");
        // The second init also reports -2, after the earlier failure.
        assertEquals("[-2, -2]", events("onInitResult").toString());
        assertTrue(dialogText().contains("Game closed"));
    }

    @Test
    public void everyScriptMethodReachesItsCode() throws Exception {
        // Runs init first so every method is called on an initialized SDK.
        init();
        // restartApp replaces the game Activity; ScriptBridgeTest plays it.
        for (JsbBridge.ICallback wrapper : new ArrayList<>(NativeBridge.getInstance().onScriptCallbacks.values())) {
            for (Method method : wrapper.getClass().getDeclaredMethods()) {
                // Picks each public method that takes a single String, which is the shape the
                // script calls.
                if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0] == String.class && !method.getName().equals("restartApp")) {
                    // As NativeWrapper.onScript calls it, but without its catch: an exception fails the test.
                    method.invoke(wrapper, "{}");
                    // Runs the work each call posted before the next call is made.
                    player.settle();
                }
            }
        }
    }
}
