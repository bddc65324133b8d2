/*
 * Checks the AndroidWrapper calls the game script makes through the bridge: alerts whose buttons
 * send script events, copying to the clipboard, restarting the app, and ignoring unknown calls.
 * Each test empties JsbBridge.sent, the list of messages sent back to the script, and starts a
 * fresh ScriptPlayer on a new AppActivity.
 */
package com.privirix.bulletLegion.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.cocos.lib.JsbBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScriptBridgeTest {

    private ScriptPlayer player;
    private Activity activity;

    @Before
    public void start() {
        JsbBridge.sent.clear();
        player = new ScriptPlayer();
        activity = player.game();
    }

    /**
     * Returns the latest alert dialog Robolectric knows of, which is an earlier dialog if this
     * call showed none.
     */
    private AlertDialog alert(String json) {
        player.play("AndroidWrapper.alert " + json);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void alertButtonsSendTheirEventsToTheScript() {
        AlertDialog dialog = alert("{\"title\":\"T\",\"content\":\"C\",\"okFuncId\":\"ok1\",\"cancelId\":\"no1\"}");
        assertTrue(dialog.isShowing());
        assertEquals("C", shadowOf(dialog).getMessage().toString());
        // Each button sends its id with a null argument, so after OK on the first alert and Cancel
        // on a second, the sent list holds ok1 and then no1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert("{\"title\":\"T\",\"content\":\"C\",\"okFuncId\":\"ok1\",\"cancelId\":\"no1\"}")
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        player.settle();
        assertEquals("[ok1 null, no1 null]", JsbBridge.sent.toString());
    }

    @Test
    public void alertShowsOnlyTheGivenButtonsAndNeedsTitleAndContent() {
        AlertDialog dialog = alert("{\"title\":\"T\",\"content\":\"C\",\"okFuncId\":\"ok1\"}");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        // Without cancelId, no negative button shows.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.dismiss();
        // Content is left out, so no dialog is shown and the latest one is still the dismissed
        // dialog.
        assertEquals(dialog, alert("{\"title\":\"T\",\"okFuncId\":\"ok1\"}"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void copyToClipboardPutsTheRawArgument() {
        // The argument is copied as given, space included, without JSON parsing.
        player.play("AndroidWrapper.copyToClipboard {\"a\": 1}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("{\"a\": 1}", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void restartAppStartsTheLauncherAnewAndFinishes() {
        // The restart launches a new AppActivity on top and finishes the old one.
        player.play("AndroidWrapper.restartApp x");
        assertTrue(player.top() instanceof AppActivity);
        assertNotSame(activity, player.top());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownWrapperOrMethodIsDropped() {
        // Neither an unknown wrapper nor an unknown method shows a dialog, sends to the script or
        // finishes the activity.
        player.play("NoSuchWrapper.alert {}");
        player.play("AndroidWrapper.noSuchMethod {}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(JsbBridge.sent.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
