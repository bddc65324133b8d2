/*
 * Checks QCPlatform's share calls end to end. Each test inits through start, installs apps with
 * share filters into Robolectric's package manager, and writes small files under the game's files
 * directory. It then runs a share call, settles, and reads the results: the intents the game
 * started for other apps (player.external), the clipboard, toasts, and the "method argument"
 * entries the recorder wrote to got. started and refused clear external and got before each call,
 * so every check sees only that call's effects. choose plays the system's part by reporting the
 * picked app back through the chooser's IntentSender. File shares are expected as content URIs
 * under PROVIDER, built from the file name alone.
 */
package com.privirix.bulletLegion.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.QCPubConst;
import com.privirix.qcsdk.abroad.QCSDKCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The share jobs, from QCPlatform through plain intents (share sheet, LINE, Instagram, TikTok) and the
 * Facebook and Twitter stand-ins to the game's callback.
 */
public class ShareTest extends SdkTest {

    /**
     * LINE's package name, used both to install the app and as the one app asked for in
     * share-sheet calls.
     */
    static final String LINE = "jp.naver.line.android";
    static final String LINE_SHARE = LINE + ".activity.selectchat.SelectChatActivityLaunchActivity";
    /**
     * A file is shared as this prefix plus its name: shot.png under getFilesDir becomes PROVIDER +
     * "shot.png".
     */
    static final String PROVIDER = "content://com.privirix.bulletLegion.h5.privirix.fileprovider/files/";

    /** What the SDK reported to the game's callback, "method argument" an entry. */
    private final List<String> got = Collections.synchronizedList(new ArrayList<String>());
    private final QCPlatform sdk = QCPlatform.getInstance();

    /** A game callback that writes each event it gets into the list. */
    static QCSDKCallback recorder(final List<String> got) {
        // A dynamic proxy answers every QCSDKCallback method without naming them, so callback
        // methods added later are recorded too.
        return (QCSDKCallback) Proxy.newProxyInstance(QCSDKCallback.class.getClassLoader(), new Class<?>[]{QCSDKCallback.class},
                (proxy, method, args) -> {
                    // Object methods called on the proxy, as when the SDK stores or compares the
                    // callback, get plain answers instead of being recorded: identity for equals,
                    // 0 for hashCode and a fixed string for toString.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
                    }
                    // Only the first argument is kept; a call without arguments records just the
                    // method name, as with initSuccess.
                    got.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                });
    }

    /** The game inits the SDK with its callback, and the player agrees to the privacy. */
    static void start(SdkTest test, List<String> got) {
        // Init runs on the game activity with an empty config. settle lets it reach the privacy
        // dialog before the tap.
        QCPlatform.getInstance().init(test.player.game(), new JSONObject(), recorder(got));
        test.player.settle();
        test.play("tap Agree");
        assertTrue(got.toString(), got.contains("initSuccess"));
        // Cleared so that init events never count in a test's later assertions.
        got.clear();
    }

    /** Installs an app whose activity takes shares of any type. */
    private ComponentName install(String pkg, String label, String activity) throws Exception {
        PackageManager pm = player.game().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The package is registered with its label, which is where the reported appName comes
        // from, for example "LINE".
        shadowOf(pm).installPackage(info);
        ComponentName share = new ComponentName(pkg, activity);
        shadowOf(pm).addActivityIfNotPresent(share);
        // One filter takes ACTION_SEND plus both Instagram share actions for any MIME type, so a
        // single installed app matches plain, feed and story shares.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction("com.instagram.share.ADD_TO_FEED");
        filter.addAction("com.instagram.share.ADD_TO_STORY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(pm).addIntentFilterForActivity(share, filter);
        return share;
    }

    private File file(String name) throws Exception {
        // Writes three bytes under getFilesDir, the directory whose files appear under PROVIDER's
        // /files/ path, so file shares find a real file.
        File file = new File(player.game().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** The one intent for another app that the last call started. */
    private Intent started(Runnable call) {
        // Both lists are cleared first, so the check sees only this call.
        player.external.clear();
        got.clear();
        call.run();
        player.settle();
        // Exactly one intent must start; if not, the message lists all that did.
        assertEquals(player.external.toString(), 1, player.external.size());
        return player.external.get(0);
    }

    /** The call starts nothing and reports nothing; only the toast shows. */
    private void refused(String toast, Runnable call) {
        player.external.clear();
        got.clear();
        call.run();
        player.settle();
        // ShadowToast keeps every toast shown during the test, so the text is matched against all
        // toasts since start, not only this call's.
        assertTrue(toast, ShadowToast.showedToast(toast));
        assertEquals(0, player.external.size());
        assertEquals("[]", got.toString());
    }

    /**
     * Share-sheet calls wrap the real intent in ACTION_CHOOSER and carry it in EXTRA_INTENT.
     */
    private static Intent inner(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) player.game().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; this fails when nothing was copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The system's part: the player picks an app in the chooser, and the chooser tells the app. */
    private void choose(Intent chooser, ComponentName app) throws Exception {
        // The chooser carries an IntentSender that expects EXTRA_CHOSEN_COMPONENT. Sending it with
        // the picked app is what makes the SDK report sendShareCallback.
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
        sender.sendIntent(player.game(), 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, app), null, null);
        player.settle();
    }

    @Test
    public void shareSheetCopiesTheTextLimitsTheAppsAndReportsTheChosenOne() throws Exception {
        start(this, got);
        ComponentName line = install(LINE, "LINE", LINE_SHARE);
        ComponentName mail = install("com.example.mail", "Mail", "com.example.mail.Send");
        // With only LINE asked for, every other app that takes shares goes into
        // EXTRA_EXCLUDE_COMPONENTS, which here is just mail.
        Intent chooser = started(() -> sdk.sendShareText("Join me!", new String[]{LINE}));
        // The share text is also copied to the clipboard.
        assertEquals("Join me!", clipboard());
        assertEquals(Intent.ACTION_SEND, inner(chooser).getAction());
        assertEquals("text/plain", inner(chooser).getType());
        assertEquals("Join me!", inner(chooser).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList(mail), Arrays.asList(chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS)));
        // Picking LINE in the chooser reports its installed label as appName.
        choose(chooser, line);
        assertEquals("[sendShareCallback {\"appName\":\"LINE\"}]", got.toString());
        // Without a list the SDK's own share apps are offered; LINE is one.
        chooser = started(() -> sdk.sendShareText("Again"));
        assertEquals(Arrays.asList(mail), Arrays.asList(chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS)));
    }

    @Test
    public void shareSheetSendsFilesThroughTheFileProvider() throws Exception {
        start(this, got);
        ComponentName line = install(LINE, "LINE", LINE_SHARE);
        install("com.example.mail", "Mail", "com.example.mail.Send");
        String shot = file("shot.png").getPath();
        // The path becomes a content URI, and the type image/png follows from the .png name.
        Intent chooser = started(() -> sdk.sendShareFile(shot, new String[]{LINE}));
        assertEquals("image/png", inner(chooser).getType());
        assertEquals(Uri.parse(PROVIDER + "shot.png"), inner(chooser).getParcelableExtra(Intent.EXTRA_STREAM));
        chooser = started(() -> sdk.sendShareTextAndFile("Look at this", shot, new String[]{LINE}));
        assertEquals("Look at this", clipboard());
        assertEquals("Look at this", inner(chooser).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse(PROVIDER + "shot.png"), inner(chooser).getParcelableExtra(Intent.EXTRA_STREAM));
        choose(chooser, line);
        assertEquals("[sendShareCallback {\"appName\":\"LINE\"}]", got.toString());
        // The overloads without an app list still share through the chooser.
        assertEquals(Uri.parse(PROVIDER + "shot.png"), inner(started(() -> sdk.sendShareFile(shot))).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Hi", inner(started(() -> sdk.sendShareTextAndFile("Hi", shot))).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareSheetRefusesEmptyTextMissingFilesAndNoTargetApp() throws Exception {
        start(this, got);
        install("com.example.mail", "Mail", "com.example.mail.Send");
        String shot = file("shot.png").getPath();
        // Empty text is refused before the app list is looked at.
        refused("Text not empty", () -> sdk.sendShareText("", new String[]{LINE}));
        // An explicit null list is refused, while the one-argument form falls back to the SDK's
        // own apps.
        refused("Add apps to share", () -> sdk.sendShareText("Hi", null));
        // A missing file is refused for both file calls before any app matching.
        refused("File not exists", () -> sdk.sendShareFile(shot + ".gone", new String[]{LINE}));
        refused("File not exists", () -> sdk.sendShareTextAndFile("Hi", shot + ".gone", new String[]{LINE}));
        // Only an app that is not asked for takes shares.
        refused("No apps to share", () -> sdk.sendShareText("Hi", new String[]{LINE}));
        refused("No apps to share", () -> sdk.sendShareFile(shot, new String[]{LINE}));
        refused("No apps to share", () -> sdk.sendShareTextAndFile("Hi", shot, new String[]{LINE}));
    }

    @Test
    public void lineSharesGoToLinesShareScreen() throws Exception {
        start(this, got);
        install(LINE, "LINE", LINE_SHARE);
        String shot = file("shot.png").getPath();
        String clip = file("clip.mp4").getPath();
        // Text goes straight to the LINE package without a chooser and reports lineShareCallback
        // right away.
        Intent text = started(() -> sdk.lineShareText("Hello LINE"));
        assertEquals(LINE, text.getPackage());
        assertEquals("Hello LINE", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("[lineShareCallback {}]", got.toString());
        // Each row gives the call to make and the file name the shared URI must end with; a Bitmap
        // share is first saved as line_share.png.
        String[][] shares = {{"image", "shot.png"}, {"native", "shot.png"}, {"bitmap", "line_share.png"}, {"video", "clip.mp4"}};
        for (String[] share : shares) {
            Intent chooser = started(() -> {
                if (share[0].equals("image")) {
                    sdk.lineShareImage(shot);
                } else if (share[0].equals("native")) {
                    sdk.lineShareImageNative(shot);
                } else if (share[0].equals("bitmap")) {
                    sdk.lineShareImageNative(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
                } else {
                    sdk.lineShareVideo(clip);
                }
            });
            // Media shares go through a chooser whose inner intent is pinned to LINE's share
            // activity.
            assertEquals(new ComponentName(LINE, LINE_SHARE), inner(chooser).getComponent());
            assertEquals(share[0].equals("video") ? "video/*" : "image/*", inner(chooser).getType());
            assertEquals(Uri.parse(PROVIDER + share[1]), inner(chooser).getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals("[lineShareCallback {}]", got.toString());
        }
    }

    @Test
    public void lineSharesWithoutLineStartNothing() throws Exception {
        start(this, got);
        refused("LINE app not install", () -> sdk.lineShareText("Hello LINE"));
        // Without LINE, the image and video shares start nothing and report nothing; only the text
        // share's toast is checked.
        player.external.clear();
        sdk.lineShareImage(file("shot.png").getPath());
        sdk.lineShareVideo(file("clip.mp4").getPath());
        player.settle();
        assertEquals(0, player.external.size());
        assertEquals("[]", got.toString());
    }

    @Test
    public void instagramSharesGoToInstagramsFeedAndStory() throws Exception {
        start(this, got);
        install(QCPubConst.Instagram, "Instagram", "com.instagram.share.Handler");
        String shot = file("shot.png").getPath();
        // A feed share goes through a chooser whose inner intent uses ADD_TO_FEED and is bound to
        // the Instagram package.
        Intent feed = inner(started(() -> sdk.instagramShareImage(shot)));
        assertEquals("com.instagram.share.ADD_TO_FEED", feed.getAction());
        assertEquals(QCPubConst.Instagram, feed.getPackage());
        assertEquals(Uri.parse(PROVIDER + "shot.png"), feed.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("[instagramShareCallback {\"shareType\":\"image\\/*\",\"share\":\"Feed\"}]", got.toString());
        String clip = file("clip.mp4").getPath();
        assertEquals("video/*", inner(started(() -> sdk.instagramShareVideo(clip))).getType());
        Uri background = Uri.parse(PROVIDER + "bg.png");
        Uri sticker = Uri.parse(PROVIDER + "sticker.png");
        // Story shares start their intent directly, with no chooser, so started returns the story
        // intent itself.
        Intent story = started(() -> sdk.instagramShareBackgroundAndSticker(background, "#33aa33", sticker, "app", "https://x.example"));
        assertEquals("com.instagram.share.ADD_TO_STORY", story.getAction());
        assertEquals(background, story.getData());
        assertEquals(sticker, story.getParcelableExtra("interactive_asset_uri"));
        assertEquals("#33aa33", story.getStringExtra("top_background_color"));
        // source_application carries the game id 1001.
        assertEquals("1001", story.getStringExtra("source_application"));
        assertEquals("[instagramShareCallback {\"shareType\":\"Stories\"}]", got.toString());
        assertEquals(background, started(() -> sdk.instagramShareBackground(background, "#33aa33")).getData());
        // A null link is accepted for a sticker-only story.
        assertEquals(sticker, started(() -> sdk.instagramShareSticker(sticker, "app", null)).getParcelableExtra("interactive_asset_uri"));
    }

    @Test
    public void instagramWithoutTheAppOrAnyMediaShowsTheToast() throws Exception {
        start(this, got);
        String shot = file("shot.png").getPath();
        // Without the app, both feed and story calls are refused with the same toast.
        refused("Instagram app not install", () -> sdk.instagramShareImage(shot));
        refused("Instagram app not install", () -> sdk.instagramShareSticker(Uri.parse(PROVIDER + "shot.png"), null, null));
        install(QCPubConst.Instagram, "Instagram", "com.instagram.share.Handler");
        // With the app installed, a story with no background, sticker or other media is refused.
        refused("Please add your photos, videos, and stickers.", () -> sdk.instagramShareBackground(null, "#33aa33"));
    }

    @Test
    public void tikTokSharesTheFirstFileToTikTokThroughTheShareSheet() throws Exception {
        start(this, got);
        ComponentName tikTok = install(QCPubConst.TikTok, "TikTok", QCPubConst.TikTok + ".Share");
        ComponentName mail = install("com.example.mail", "Mail", "com.example.mail.Send");
        String clip = file("clip.mp4").getPath();
        // Only the first path is shared; the type video/mp4 follows from the .mp4 name.
        Intent chooser = started(() -> sdk.tikTokShareVideo(new String[]{clip, "/other.mp4"}));
        assertEquals("video/mp4", inner(chooser).getType());
        assertEquals(Uri.parse(PROVIDER + "clip.mp4"), inner(chooser).getParcelableExtra(Intent.EXTRA_STREAM));
        // Every installed app except TikTok is excluded from the chooser.
        assertEquals(Arrays.asList(mail), Arrays.asList(chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS)));
        choose(chooser, tikTok);
        assertEquals("[sendShareCallback {\"appName\":\"TikTok\"}]", got.toString());
        String shot = file("shot.png").getPath();
        assertEquals(Uri.parse(PROVIDER + "shot.png"), inner(started(() -> sdk.tikTokShareImage(new String[]{shot}))).getParcelableExtra(Intent.EXTRA_STREAM));
        // An empty array has no first file, so it is refused as a missing file.
        refused("File not exists", () -> sdk.tikTokShareImage(new String[0]));
    }

    @Test
    public void twitterSharesReachTheGameThroughTheComposer() throws Exception {
        start(this, got);
        // The composer opens as the top activity with the text in EXTRA_TEXT, and the post reports
        // twShareLinkCallback with a tweet_id.
        sdk.twitterShareLaunchComposer(Uri.parse(PROVIDER + "shot.png"), "My score");
        player.settle();
        assertEquals("My score", player.top().getIntent().getStringExtra("EXTRA_TEXT"));
        assertEquals(1, got.size());
        assertTrue(got.toString(), got.get(0).startsWith("twShareLinkCallback {\"tweet_id\":\""));
        got.clear();
        sdk.twitterShareLink("Title", Uri.parse("https://x.example/l"), "Message");
        player.settle();
        // twitterShareLink joins title, message and link with newlines, in that order.
        assertEquals("Title\nMessage\nhttps://x.example/l", player.top().getIntent().getStringExtra("EXTRA_TEXT"));
        assertTrue(got.toString(), got.get(0).startsWith("twShareLinkCallback {\"tweet_id\":\""));
    }

    @Test
    public void facebookSharesReachTheGameThroughTheShareDialog() throws Exception {
        start(this, got);
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Uri video = Uri.parse(PROVIDER + "clip.mp4");
        // Six calls, each reporting once and in call order. The overload with a hashtag and the
        // one without both report fbShareLinkCallback.
        sdk.fbShareLink("https://x.example/invite", "#code1");
        sdk.fbShareLink("https://x.example/plain");
        sdk.fbSharePhoto(photo);
        sdk.fbShareVideo(video);
        sdk.fbShareMedia(new Bitmap[]{photo}, new Uri[]{video});
        // The list overload with an empty video list still shares the photo.
        sdk.fbShareMedia(Arrays.asList(photo), Collections.<Uri>emptyList());
        player.settle();
        assertEquals(6, got.size());
        // Each slash in the url is JSON-escaped as \/, so the Java regex needs four backslashes
        // per slash; post_id is "post-" followed by word characters.
        assertTrue(got.get(0), got.get(0).matches("fbShareLinkCallback \\{\"url\":\"https:\\\\/\\\\/x.example\\\\/invite\",\"post_id\":\"post-\\w+\"}"));
        assertTrue(got.get(1), got.get(1).startsWith("fbShareLinkCallback {\"url\":\"https:\\/\\/x.example\\/plain\",\"post_id\":\"post-"));
        assertTrue(got.get(2), got.get(2).startsWith("fbSharePhotoCallback {\"post_id\":\"post-"));
        assertTrue(got.get(3), got.get(3).startsWith("fbShareVideoCallback {\"post_id\":\"post-"));
        assertTrue(got.get(4), got.get(4).startsWith("fbShareMediaCallback {\"post_id\":\"post-"));
        assertTrue(got.get(5), got.get(5).startsWith("fbShareMediaCallback {\"post_id\":\"post-"));
        // An empty photo array with null videos has no media and is refused with a toast.
        refused("Please add your photo and video.", () -> sdk.fbShareMedia(new Bitmap[0], null));
    }

    @Test
    public void shareDialogShowsFacebookAndTwitterAndATapStartsThatShare() throws Exception {
        start(this, got);
        sdk.showShareDialog("https://x.example/game");
        player.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // ScriptPlayer.texts joins the visible texts of the dialog with " | ".
        assertEquals("Share to | Facebook | Twitter | Cancel", ScriptPlayer.texts(dialog.getWindow().getDecorView()));
        // Tapping Facebook closes the dialog and shares the link given to showShareDialog.
        play("tap Facebook");
        assertFalse(dialog.isShowing());
        assertTrue(got.toString(), got.get(0).startsWith("fbShareLinkCallback {\"url\":\"https:\\/\\/x.example\\/game\""));
        got.clear();
        sdk.showShareDialog("https://x.example/game");
        player.settle();
        // Tapping Twitter opens the composer with the link as its only text.
        play("tap Twitter");
        assertEquals("https://x.example/game", player.top().getIntent().getStringExtra("EXTRA_TEXT"));
        assertTrue(got.toString(), got.get(0).startsWith("twShareLinkCallback {\"tweet_id\":\""));
        sdk.showShareDialog("https://x.example/game");
        player.settle();
        // Cancel only closes the dialog.
        play("tap Cancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
