package com.privirix.bulletLegion.h5;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: launches AppActivity under Robolectric and plays the script file named by -Dscript
 * (default script/example.txt), printing what native code sends back to the script. Not a test;
 * the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        String script = System.getProperty("script", "script/example.txt");
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            ScriptPlayer.play(activity, line);
        }
    }
}
