/*
 * Runs the app under Robolectric as a player would. play reads one script line and acts through
 * tap, type, back or the bridge. settle then runs the main looper and the screen moves until the
 * app is quiet, and play logs what the screen and clipboard show. screens is a stack of activity
 * controllers with the game's AppActivity at its base; moveScreens, called from settle, pushes
 * activities the app starts and pops finished ones, passing their results down. server builds an
 * account server from the app's string resources.
 */
package com.privirix.bulletLegion.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cocos.lib.JsbBridge;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import server.AccountServer;

/**
 * Plays the game script against the running AppActivity, as the engine and a player would. A line is
 * a call "Wrapper.method argument" (handed to the engine stand-in), "tap Text" (a tap on what shows
 * Text), "type id text" (typing into the field with that id) or "back". Activities that the app
 * starts are launched on top, and a finished one hands its result to the one below.
 */
public final class ScriptPlayer {

    /**
     * One activity on the stack and the request code it was started with; below zero, no result is
     * passed to the screen beneath.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Index 0 is the game and is never removed; the last entry is the screen in front.
     */
    private final List<Screen> screens = new ArrayList<>();
    /** Intents for other apps (share targets, browsers ...), in the order started. */
    public final List<Intent> external = new ArrayList<>();
    /**
     * The last clipboard text play saw, so each new clip is printed once.
     */
    private CharSequence lastClip;

    /**
     * Marks the active network as having internet and as validated, so the app behaves as online.
     * Then sets up AppActivity as the base screen with request code -1.
     */
    public ScriptPlayer() {
        // The device is online: its network is validated.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        screens.add(new Screen(Robolectric.buildActivity(AppActivity.class).setup(), -1));
    }

    /** The account server stand-in, on the base and with the secret of the app's settings. */
    public static AccountServer server() {
        Context app = RuntimeEnvironment.getApplication();
        // The secret is split after its 32nd character into the two values the server takes, so it
        // must be at least 32 characters long or substring throws.
        String secret = app.getString(com.privirix.qcsdk.abroad.R.string.qc_sdk_net_secret);
        return new AccountServer(app.getString(com.privirix.qcsdk.abroad.R.string.qc_sdk_server_base),
                secret.substring(0, 32), secret.substring(32));
    }

    public Activity game() {
        return screens.get(0).controller.get();
    }

    /** The Activity in front. */
    public Activity top() {
        return screens.get(screens.size() - 1).controller.get();
    }

    public void play(String line) {
        // Blank lines and lines starting with # are skipped, so a script may hold comments.
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        System.out.println("> " + line);
        // The head runs up to the first space and the argument is the rest; with no space, as in
        // back, the argument is null.
        int space = line.indexOf(' ');
        String head = space < 0 ? line : line.substring(0, space);
        String arg = space < 0 ? null : line.substring(space + 1);
        if (head.equals("tap")) {
            tap(arg);
        } else if (head.equals("type")) {
            // type needs an id, a space and the text; the text may itself contain spaces, since
            // only the first space splits.
            int at = arg.indexOf(' ');
            type(arg.substring(0, at), arg.substring(at + 1));
        } else if (head.equals("back")) {
            top().onBackPressed();
        } else {
            // Any other head is a wrapper call and goes to the bridge as the script would send it.
            JsbBridge.callByScript(head, arg);
        }
        settle();
        // After settling, the newest showing dialog is logged, or else the top activity's text
        // when a screen sits over the base; the game screen alone is not logged.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[screen] dialog: " + texts(dialog.getWindow().getDecorView()));
        } else if (screens.size() > 1) {
            System.out.println("[screen] " + top().getClass().getSimpleName() + ": " + texts(top().getWindow().getDecorView()));
        }
        ClipboardManager clipboard = (ClipboardManager) game().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence clip = clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null;
        // Clipboard text is logged only when it differs from the last clip seen.
        if (clip != null && !clip.equals(lastClip)) {
            System.out.println("[clipboard] " + clip);
        }
        lastClip = clip;
    }

    /**
     * Runs the main looper, launches started activities and closes finished ones, until the app's work,
     * on the looper and on worker threads, has come to rest.
     */
    public void settle() {
        // quietSince moves to now whenever work shows. settle returns after more than 400 ms
        // without work, or after 20 seconds in all even if the app stays busy.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end) {
            // Idleness is read before idle() drains the queue, so messages that were queued count
            // as work for this round.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= moveScreens();
            busy |= working();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                // The player looks before the next tap: half a second passes for the screens' fast-click guard.
                QCBaseActivity.lastAlertTime -= 500;
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once.
                return;
            }
        }
    }

    /** Whether another thread runs the app's or the server's code, e.g. a request in flight. */
    private static boolean working() {
        // A thread counts as working when it is not the calling thread, its state is anything but
        // WAITING, and a frame of its stack belongs to a com.privirix. or server. class. A thread
        // in TIMED_WAITING or BLOCKED inside that code also counts as busy, so sleeps and timed
        // waits hold settle open.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() != Thread.State.WAITING) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.privirix.") || frame.getClassName().startsWith("server.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean moveScreens() {
        boolean moved = false;
        ShadowActivity.IntentForResult started;
        // Drains every activity the top one has started, in order. One without a loadable Activity
        // class is kept in external; otherwise the current top is paused and the new activity is
        // set up over it with its request code.
        while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            moved = true;
            Class<? extends Activity> type = activityClass(started.intent);
            if (type == null) {
                external.add(started.intent);
                System.out.println("[intent] " + started.intent);
            } else {
                screens.get(screens.size() - 1).controller.pause();
                screens.add(new Screen(Robolectric.buildActivity(type, started.intent).setup(), started.requestCode));
            }
        }
        // Finished screens are popped from the top down, never the base. For example, with [game,
        // A, B] and B finishing: B is destroyed, its result goes to A if its request code is 0 or
        // more, and A resumes because it is now on top. If A finished under an unfinished B, the
        // game would get A's result but would not resume.
        for (int i = screens.size() - 1; i > 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            if (activity.isFinishing()) {
                moved = true;
                screens.remove(i);
                screen.controller.pause().stop().destroy();
                if (screen.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(activity);
                    shadowOf(screens.get(i - 1).controller.get())
                            .callOnActivityResult(screen.requestCode, finished.getResultCode(), finished.getResultIntent());
                }
                if (i - 1 == screens.size() - 1) {
                    screens.get(i - 1).controller.resume();
                }
            }
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        // An intent with no explicit component, a class not on the classpath, or a class that is
        // not an Activity all give null and count as external.
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            return Activity.class.isAssignableFrom(type) ? (Class<? extends Activity>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public void tap(String text) {
        View view = null;
        // The newest showing dialog first, then those under it.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0 && view == null; i--) {
            if (shown.get(i).isShowing()) {
                view = find(shown.get(i).getWindow().getDecorView(), text);
            }
        }
        if (view == null) {
            view = find(top().getWindow().getDecorView(), text);
        }
        // Fails the test when no visible text view in the dialogs or the top screen matches
        // exactly.
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        // A touch reaches the first view on the way up that takes clicks.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public void type(String idName, String text) {
        // Looks the id name up among the top activity's package resources; a name with no matching
        // field fails with the screen's class name.
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        EditText field = top().findViewById(id);
        if (field == null) {
            throw new AssertionError("no field " + idName + " on " + top().getClass().getSimpleName());
        }
        field.setText(text);
    }

    private static View find(View view, String text) {
        // Matches a shown TextView whose whole text, trimmed, equals the given text; the search is
        // depth first and returns the first match in child order.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Visible TextViews with text are appended depth first and joined by " | ", so a dialog
        // titled T with message C reads T | C.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
