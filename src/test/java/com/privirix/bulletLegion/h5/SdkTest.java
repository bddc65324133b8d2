package com.privirix.bulletLegion.h5;

import static org.junit.Assert.assertEquals;

import com.cocos.lib.JsbBridge;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.abroad.QCPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.AccountServer;

/**
 * Base of the tests that run the game from its start against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected AccountServer server;
    protected ScriptPlayer player;

    @Before
    public void startGame() throws Exception {
        JsbBridge.sent.clear();
        // The Application is new in each test; QCPlatform keeps the context of the last one.
        QCPlatform.getInstance().mApplicationContext = null;
        // A new install: no player is logged in, whatever an earlier test left in the session.
        AccountManager.INSTANCE.resetAccount(false);
        server = ScriptPlayer.server();
        server.start();
        player = new ScriptPlayer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Plays script lines, one after the other. */
    protected void play(String... lines) {
        for (String line : lines) {
            player.play(line);
        }
    }

    /** The arguments of the events the script got under that name, oldest first. */
    protected List<String> events(String name) {
        List<String> found = new ArrayList<>();
        synchronized (JsbBridge.sent) {
            for (String event : JsbBridge.sent) {
                if (event.startsWith(name + " ")) {
                    found.add(event.substring(name.length() + 1));
                }
            }
        }
        return found;
    }

    /** The argument of the last event the script got under that name, or null when none came. */
    protected String last(String name) {
        List<String> found = events(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Init as the game sends it, the privacy agreed to: the SDK reports onInitResult 0. */
    protected void init() {
        play("QCAbroadSDKWrapper.init {}", "tap Agree");
        assertEquals("0", last("onInitResult"));
    }
}
