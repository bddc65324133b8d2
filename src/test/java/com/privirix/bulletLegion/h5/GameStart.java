package com.privirix.bulletLegion.h5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.AccountServer;

/**
 * The start: runs the account server stand-in, launches AppActivity under Robolectric and plays the
 * script file named by -Dscript (default script/example.txt), printing what native code sends back
 * to the script (-Dlog also prints the app's log). Not a test; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        if (System.getProperty("log") != null) {
            ShadowLog.stream = System.out;
        }
        AccountServer server = ScriptPlayer.server();
        server.start();
        try {
            ScriptPlayer player = new ScriptPlayer();
            String script = System.getProperty("script", "script/example.txt");
            for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
                player.play(line);
            }
        } finally {
            server.stop();
        }
    }
}
