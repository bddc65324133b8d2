/*
 * Plays the SDK's login flow from the game's side under Robolectric and checks what the player and
 * the game would see. Each test first sets up the account server: its config switches, its users,
 * paths that fail, or the token lifetime. It then plays script lines (SDK calls, taps, typing,
 * back) and checks four things: the game callbacks, the screen on top, the latest dialog or toast,
 * and how many requests reached each server path. restart and freshProcess wipe the static account
 * state but keep the preferences, so a test spanning restarts only sees what the SDK stored there.
 */
package com.privirix.bulletLegion.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.PlayersClient;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.LoginPwdActivity;
import com.privirix.qcsdk.auth.Account;
import com.privirix.qcsdk.auth.AccountAction;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.auth.CallbackDispatcher;
import com.privirix.qcsdk.auth.CaptchaChannel;
import com.privirix.qcsdk.auth.PasswordChangeHandler;
import com.privirix.qcsdk.auth.ResendTimer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

/** Every way in and out of the login, played from the start as a player would. */
public class LoginTest extends SdkTest {

    /**
     * Runs both before and after each test because AccountManager.INSTANCE and the two ResendTimer
     * instances are static and outlive a single test in the same JVM.
     */
    @Before
    @After
    public void freshProcess() {
        // What a new process starts with (the preferences are fresh in every test anyway); also left
        // so for the tests that follow.
        AccountManager.INSTANCE.loginInfo = new Account();
        // Dropping the cached account and phone lists leaves nothing in memory from an earlier
        // login.
        AccountManager.INSTANCE.cachedAccounts = null;
        AccountManager.INSTANCE.cachedPhones = null;
        // Zeroing both countdowns means a Get code tap is never held back by a timer started in an
        // earlier test.
        ResendTimer.primary.remainingSeconds = ResendTimer.secondary.remainingSeconds = 0;
    }

    /** The app starts again: a new game Activity and a new process' account state, the preferences kept. */
    private void restart() {
        // Order matters: state is wiped before the new ScriptPlayer builds a new game Activity,
        // and init must report "0" before any login line is played.
        freshProcess();
        player = new ScriptPlayer();
        play("QCAbroadSDKWrapper.init {}");
        assertEquals("0", last("onInitResult"));
    }

    /**
     * Resolves the resource through the Robolectric application, so toast asserts compare against
     * whatever text the resources define.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private JSONObject loginResult() throws Exception {
        // Fails with a readable message when no login callback was recorded, rather than a parse
        // error from a null string.
        String result = last("onLoginResult");
        assertNotNull("no onLoginResult", result);
        return new JSONObject(result);
    }

    private String screen() {
        // Simple class name of the top Activity, e.g. "Login2Activity" for the chooser or
        // "AppActivity" for the game itself.
        return player.top().getClass().getSimpleName();
    }

    private String dialog() {
        // Yields "" when nothing was shown or the latest dialog is already dismissed, so a
        // contains check fails and prints that empty text as its message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ScriptPlayer.texts(dialog.getWindow().getDecorView()) : "";
    }

    private String rows() {
        // Reads the chooser's center_field rows, which the chooser test compares as labels joined
        // by " | ".
        return ScriptPlayer.texts(player.top().findViewById(R.id.center_field));
    }

    private int count(String path) {
        // Splits each recorded request on spaces and compares the second token with the path, e.g.
        // "POST /guest" counts for "/guest". The list is locked so it is not changed while it is
        // walked.
        int n = 0;
        synchronized (server.requests) {
            for (String request : server.requests) {
                n += request.split(" ")[1].equals(path) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void chooserShowsTheEntriesInTheServersOrder() throws Exception {
        // Orders 0, 1, 2 put guest, Facebook and account in that order; Google, Twitter and SMS
        // are switched off, so exactly three rows appear.
        server.config.put("guest_order", 0).put("facebook_switch", true).put("facebook_order", 1).put("account_order", 2)
                .put("google_switch", false).put("twitter_switch", false).put("sms_switch", false);
        init();
        play("QCAbroadSDKWrapper.login");
        assertEquals("Play as guest | Log in with Facebook | Log in with account", rows());

        // guest_mode 0 removes the guest row and SMS with order 0 takes the first place; closing
        // and opening the chooser again shows the changed config.
        server.config.put("guest_mode", 0).put("sms_switch", true).put("sms_order", 0);
        play("tap Close", "QCAbroadSDKWrapper.login");
        assertEquals("Log in with phone number | Log in with Facebook | Log in with account", rows());
    }

    @Test
    public void guestLoginGivesTheSameGuestNextTime() throws Exception {
        init();
        play("QCAbroadSDKWrapper.login", "tap Guest");
        JSONObject first = loginResult();
        assertEquals(0, first.getInt("result"));
        assertEquals("Guest", first.getJSONObject("data").getString("type"));
        assertNotNull(first.getJSONObject("data").getString("token"));

        // After logout the second guest tap must give the same userId while /guest stays at one
        // request.
        play("QCAbroadSDKWrapper.logout", "QCAbroadSDKWrapper.login", "tap Guest");
        assertEquals(first.getJSONObject("data").getString("userId"), loginResult().getJSONObject("data").getString("userId"));
        assertEquals("the saved guest logs in again", 1, count("/guest"));
    }

    @Test
    public void aSecondTapRightAfterTheFirstIsIgnored() throws Exception {
        init();
        play("QCAbroadSDKWrapper.login");
        // Taps go straight to the player with no settle between them, so the second arrives before
        // the first login has finished; one /guest request and one success show it was dropped.
        player.tap("Guest");
        player.tap("Guest");
        player.settle();
        assertEquals(0, loginResult().getInt("result"));
        assertEquals(1, count("/guest"));
    }

    @Test
    public void registeredAccountLogsInWithItsPassword() throws Exception {
        // Seeds the server with a user whose password the flow below types.
        server.addUser("player@example.com", "secret123");
        init();
        play("QCAbroadSDKWrapper.login", "tap Log in with account",
                "type input_account player@example.com", "type input_secure secret123", "tap Log in");
        JSONObject result = loginResult();
        assertEquals(0, result.getInt("result"));
        assertEquals("player@example.com", result.getJSONObject("data").getString("name"));
        assertEquals("PriviRix", result.getJSONObject("data").getString("type"));
    }

    @Test
    public void passwordScreenRefusesEmptyOrBadInputAndAWrongPassword() throws Exception {
        server.addUser("player@example.com", "secret123");
        init();
        // Checks run in this order: empty account, then empty password, then the malformed "ab@c",
        // then the five-character "12345". None of them reaches the server, as the zero /login
        // count shows.
        play("QCAbroadSDKWrapper.login", "tap Log in with account", "tap Log in");
        assertEquals(text(R.string.qc_sdk_input_account_or_email), ShadowToast.getTextOfLatestToast());
        play("type input_account player@example.com", "tap Log in");
        assertEquals(text(R.string.qc_sdk_input_password), ShadowToast.getTextOfLatestToast());
        play("type input_account ab@c", "type input_secure secret123", "tap Log in");
        assertEquals(text(R.string.qc_sdk_msg_input_account_or_email), ShadowToast.getTextOfLatestToast());
        play("type input_account player@example.com", "type input_secure 12345", "tap Log in");
        assertEquals(text(R.string.qc_sdk_msg_password_number), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("/login"));

        // With valid input the wrong password does reach the server: the error comes back in a
        // dialog, no callback fires and the password screen stays.
        play("type input_secure wrong-password", "tap Log in");
        assertTrue(dialog(), dialog().contains("The account or password is incorrect."));
        assertNull(last("onLoginResult"));
        assertEquals("LoginPwdActivity", screen());
    }

    @Test
    public void rememberedAccountIsOfferedNextTimeAndCanBeRemoved() throws Exception {
        server.addUser("player@example.com", "secret123");
        init();
        play("QCAbroadSDKWrapper.login", "tap Log in with account",
                "type input_account player@example.com", "type input_secure secret123", "tap Log in");
        assertEquals(0, loginResult().getInt("result"));

        restart();
        // A restart with a saved login would skip the chooser, so logout comes first to reach the
        // password screen, which should be filled in from the remembered account.
        play("QCAbroadSDKWrapper.logout", "QCAbroadSDKWrapper.login", "tap Log in with account");
        LoginPwdActivity page = (LoginPwdActivity) player.top();
        assertEquals("player@example.com", page.accountInput.getText().toString());
        assertEquals("secret123", page.passwordInput.getText().toString());
        page.findViewById(R.id.account_spinner).performClick();
        // The row is built straight from the spinner's adapter; deleting position 0 removes the
        // only remembered account.
        View row = page.accountAdapter.getView(0, null, null);
        assertEquals("player@example.com", ((TextView) row.findViewById(R.id.itemAccount)).getText().toString());
        row.findViewById(R.id.btnDeleteItem).performClick();
        play("back");

        restart();
        play("QCAbroadSDKWrapper.login", "tap Log in with account");
        // After the deletion and another restart the account field starts empty.
        assertEquals("", ((LoginPwdActivity) player.top()).accountInput.getText().toString());
    }

    @Test
    public void registerWithAnEmailCodeThenLogIn() throws Exception {
        init();
        play("QCAbroadSDKWrapper.login", "tap Log in with account", "tap Register",
                "type input_account2 new@example.com", "tap Get code");
        // The server keeps the code it sent, so the test can type it as a player reading the email
        // would.
        String code = server.codeFor("new@example.com");
        assertNotNull("the code was sent", code);
        play("type input_security_code2 " + code, "type input_password2 secret123");
        // The agreement checkbox is clicked directly; registering without it is refused, as the
        // next test shows.
        player.top().findViewById(R.id.check_box_protocol).performClick();
        play("tap Register");
        assertEquals("LoginPwdActivity", screen());
        assertEquals("new@example.com", ((LoginPwdActivity) player.top()).accountInput.getText().toString());
        play("tap Log in");
        assertEquals("new@example.com", loginResult().getJSONObject("data").getString("name"));
    }

    @Test
    public void aCodeSentIsReportedToTheListenerGiven() throws Exception {
        init();
        // A one-element array lets the anonymous handler record that it ran.
        final boolean[] told = {false};
        HashMap<String, String> info = new HashMap<>();
        info.put("email", "new@example.com");
        // Calls the dispatcher directly, without any screen, with a handler whose handle override
        // only sets the flag; settle lets the request and the callback finish.
        CallbackDispatcher.sendVerifyCode(AccountAction.Register, CaptchaChannel.Email, info, "new@example.com",
                new PasswordChangeHandler(AccountManager.INSTANCE, player.game(), 0) {
                    @Override
                    public void handle() {
                        told[0] = true;
                    }
                });
        player.settle();
        assertNotNull("the code was sent", server.codeFor("new@example.com"));
        assertTrue("the listener was told", told[0]);
    }

    @Test
    public void registerScreenChecksEmailCodePasswordAndAgreement() throws Exception {
        init();
        // Register checks run in this order: empty email, malformed email, missing code, missing
        // password, short password, unticked agreement. None of them sends /register.
        play("QCAbroadSDKWrapper.login", "tap Log in with account", "tap Register", "tap Get code");
        assertEquals(text(R.string.qc_sdk_input_email), ShadowToast.getTextOfLatestToast());
        play("type input_account2 new@example", "tap Get code");
        assertEquals(text(R.string.qc_sdk_email_format_illegal), ShadowToast.getTextOfLatestToast());
        play("type input_account2 new@example.com", "tap Register");
        assertEquals(text(R.string.qc_sdk_input_validation_code), ShadowToast.getTextOfLatestToast());
        play("type input_security_code2 000000", "tap Register");
        assertEquals(text(R.string.qc_sdk_input_password), ShadowToast.getTextOfLatestToast());
        play("type input_password2 12345", "tap Register");
        assertEquals(text(R.string.qc_sdk_msg_password_number), ShadowToast.getTextOfLatestToast());
        play("type input_password2 secret123", "tap Register");
        assertEquals(text(R.string.qc_sdk_msg_please_agree_user_protocol), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("/register"));

        player.top().findViewById(R.id.check_box_protocol).performClick();
        play("tap Register");
        // With the agreement ticked the wrong code 000000 reaches the server, and its message is
        // shown while the register screen stays.
        assertTrue(dialog(), dialog().contains("The verification code is incorrect."));
        assertEquals("RegisterActivity", screen());
    }

    @Test
    public void agreementLinksOpenTheirPagesWithTheirTitles() throws Exception {
        init();
        play("QCAbroadSDKWrapper.login", "tap Log in with account", "tap Register");
        TextView agreement = player.top().findViewById(R.id.user_protocol);
        // The agreement text holds exactly two links: the first opens Terms of Service and the
        // second Privacy Policy, each as a WebViewActivity titled for its page.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(agreement);
        player.settle();
        assertEquals("WebViewActivity", screen());
        assertEquals("Terms of Service", player.top().getTitle().toString());
        play("tap Close");
        links[1].onClick(agreement);
        player.settle();
        assertEquals("Privacy Policy", player.top().getTitle().toString());
    }

    @Test
    public void phoneLogsInWithAnSmsCode() throws Exception {
        init();
        // The phone number goes in input_account2, the same field id the register screen uses for
        // the email.
        play("QCAbroadSDKWrapper.login", "tap Phone", "type input_account2 15550001111", "tap Get code");
        String code = server.codeFor("15550001111");
        assertNotNull("the code was sent", code);
        play("type input_security_code2 " + code, "tap Log in");
        JSONObject result = loginResult();
        assertEquals(0, result.getInt("result"));
        assertEquals("Sms", result.getJSONObject("data").getString("type"));
    }

    @Test
    public void phoneScreenChecksNumberAndCode() throws Exception {
        init();
        play("QCAbroadSDKWrapper.login", "tap Phone", "tap Get code");
        assertEquals(text(R.string.qc_sdk_input_phone_number), ShadowToast.getTextOfLatestToast());
        // "12-34" is refused as a bad phone format before any code is requested.
        play("type input_account2 12-34", "tap Get code");
        assertEquals(text(R.string.qc_sdk_phone_format_illegal), ShadowToast.getTextOfLatestToast());
        play("type input_account2 15550001111", "tap Log in");
        assertEquals(text(R.string.qc_sdk_input_validation_code), ShadowToast.getTextOfLatestToast());
        play("type input_security_code2 000000", "tap Log in");
        assertTrue(dialog(), dialog().contains("The verification code is incorrect."));
        assertNull(last("onLoginResult"));
    }

    @Test
    public void eachSocialSignInReachesAGameUser() throws Exception {
        // Turns on Play Games and Amazon, which the other tests leave off; Facebook is turned on
        // here as well.
        server.config.put("google_game_switch", true).put("amazon_switch", true).put("facebook_switch", true);
        init();
        // Pairs each chooser label with the login type the callback must report.
        String[][] providers = {{"Log in with Google", "Google"}, {"Play Games", "GoogleGame"},
                {"Log in with Amazon", "Amazon"}, {"Facebook", "Facebook"}, {"Twitter", "Twitter"}};
        for (String[] provider : providers) {
            play("QCAbroadSDKWrapper.login", "tap " + provider[0]);
            JSONObject result = loginResult();
            assertEquals(provider[0] + ": " + result, 0, result.getInt("result"));
            assertEquals(provider[1], result.getJSONObject("data").getString("type"));
            play("QCAbroadSDKWrapper.logout");
            // Each round logs out so the next login shows the chooser again; one /socialite
            // request per provider gives the five counted below.
            assertEquals("{}", last("onLogout"));
        }
        assertEquals(5, count("/socialite"));
    }

    @Test
    public void savedTokenLogsInOnTheNextStartAndIsRefreshedWhenExpired() throws Exception {
        // A lifetime of 3 with the 4000 ms sleep lets the guest token lapse before the restart.
        server.tokenLifetime = 3;
        init();
        play("QCAbroadSDKWrapper.login", "tap Guest");
        String user = loginResult().getJSONObject("data").getString("userId");
        Thread.sleep(4000);

        // The long lifetime keeps the refreshed token valid through the second restart.
        server.tokenLifetime = 3600;
        restart();
        play("QCAbroadSDKWrapper.login");
        assertEquals("the expired token is refreshed", 1, count("/refresh"));
        assertEquals(user, loginResult().getJSONObject("data").getString("userId"));

        restart();
        play("QCAbroadSDKWrapper.login");
        // With a valid saved token the login goes straight through without the chooser, and
        // /refresh stays at one, so the second start made no new refresh.
        assertEquals("no chooser", "AppActivity", screen());
        assertEquals(user, loginResult().getJSONObject("data").getString("userId"));
        assertEquals(1, count("/refresh"));
        assertEquals(1, count("/login"));
    }

    @Test
    public void refusedTokenSendsThePlayerBackToLogin() throws Exception {
        init();
        play("QCAbroadSDKWrapper.login", "tap Guest");
        server.stop();
        server = ScriptPlayer.server(); // one that never issued the saved token
        server.start();
        restart();
        play("QCAbroadSDKWrapper.login");
        // The new server refuses the old token, so the player is told to log in again and OK leads
        // to the chooser.
        assertTrue(dialog(), dialog().contains("Please log in again."));
        play("tap OK");
        assertEquals("Login2Activity", screen());
    }

    @Test
    public void frozenAccountShowsTheRepayDialog() throws Exception {
        init();
        play("QCAbroadSDKWrapper.login", "tap Guest");
        String user = loginResult().getJSONObject("data").getString("name");
        // Marks the guest frozen on the server only; the saved token still logs in on restart,
        // where the frozen state is reported.
        server.user(user).frozen = true;
        restart();
        play("QCAbroadSDKWrapper.login");
        assertTrue(dialog(), dialog().contains("Account frozen"));
        assertTrue(dialog(), dialog().contains("This account is frozen until an unpaid order is settled."));
        play("tap Pay now");
        assertEquals("back to login", "Login2Activity", screen());
        // Lets posted main-thread work up to 300 ms run before reading the Activity started from
        // the game, whose URL must end in /page/repay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent repay = shadowOf(player.game()).getNextStartedActivity();
        assertTrue(String.valueOf(repay), repay.getDataString().endsWith("/page/repay"));
    }

    @Test
    public void backOnTheChooserCancels() throws Exception {
        init();
        play("QCAbroadSDKWrapper.login", "tap Close");
        // Closing the chooser reports -1 and returns to the game.
        assertEquals(-1, loginResult().getInt("result"));
        assertEquals("AppActivity", screen());
    }

    @Test
    public void loginRefusedByTheServerFailsWithItsMessage() throws Exception {
        // Auto login with type sms opens the phone screen right after the agreement; the server's
        // refusal then reports -2, unlike the -1 of a cancel.
        play("QCAbroadSDKWrapper.init {\"auto_login\":true,\"auto_login_type\":\"sms\"}", "tap Agree");
        assertEquals("PhoneActivity", screen());
        play("type input_account2 15550001111", "type input_security_code2 000000", "tap Log in");
        assertTrue(dialog(), dialog().contains("The verification code is incorrect."));
        assertEquals(-2, loginResult().getInt("result"));
    }

    @Test
    public void brokenServerShowsTheFailureWithItsCode() throws Exception {
        init();
        // Both paths answer 500: each failure shows its code in a dialog, no callback fires and
        // the chooser stays.
        server.broken.add("/guest");
        server.broken.add("/socialite");
        play("QCAbroadSDKWrapper.login", "tap Guest");
        assertTrue(dialog(), dialog().contains("(500)"));
        play("tap Close", "tap Log in with Google");
        assertTrue(dialog(), dialog().contains("(500)"));
        assertNull(last("onLoginResult"));
        assertEquals("Login2Activity", screen());
    }

    @Test
    public void failureWithoutABodyShowsItsCode() throws Exception {
        init();
        // Answers 503 with no body; the dialog still shows the code.
        server.bodiless.put("/guest", 503);
        play("QCAbroadSDKWrapper.login", "tap Guest");
        assertTrue(dialog(), dialog().contains("(503)"));
    }

    @Test
    public void aServerAnswering408FailsEachLoginStepWithItsCode() throws Exception {
        server.addUser("player@example.com", "secret123");
        server.bodiless.put("/socialite", 408);
        play("QCAbroadSDKWrapper.init {\"auto_login\":true,\"auto_login_type\":\"google\"}", "tap Agree");
        // The dialog text is the oauth-to-server failure string followed directly by "(408)".
        assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_oauth_to_sdk_server_failed) + "(408)"));
        assertEquals(-2, loginResult().getInt("result"));

        server.bodiless.put("/guest", 408);
        play("tap Close", "QCAbroadSDKWrapper.login", "tap Guest");
        assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_create_guest_failed) + "(408)"));

        // Close and back leave the guest failure; then the password screen is filled once and
        // reused for each step below.
        play("tap Close", "back", "QCAbroadSDKWrapper.login", "tap Log in with account",
                "type input_account player@example.com", "type input_secure secret123");
        // Only one path fails per round, and each tap must add exactly one dialog naming 408, so
        // each step reports its own failure once.
        for (String path : new String[]{"/login", "/game-token", "/user/info"}) {
            server.bodiless.clear();
            server.bodiless.put(path, 408);
            int shown = ShadowDialog.getShownDialogs().size();
            play("tap Log in");
            assertEquals(path, shown + 1, ShadowDialog.getShownDialogs().size());
            assertTrue(path + ": " + dialog(), dialog().contains("408"));
        }
    }

    @Test
    public void playGamesWithoutAPlayerFailsTheLogin() throws Exception {
        server.config.put("google_game_switch", true);
        // A static failure, cleared in finally so no later test inherits it.
        PlayersClient.failure = new IllegalStateException("no player");
        try {
            play("QCAbroadSDKWrapper.init {\"auto_login\":true,\"auto_login_type\":\"google_game\"}", "tap Agree");
        } finally {
            PlayersClient.failure = null;
        }
        assertEquals(text(R.string.qc_sdk_android_login_failed_google_game), ShadowToast.getTextOfLatestToast());
        assertEquals(-2, loginResult().getInt("result"));
        // Play Games fails before any server call, so no /socialite request is made; the player
        // gets a toast and the game gets -2.
        assertEquals(0, count("/socialite"));
    }

    @Test
    public void logoutReportsAndTheNextLoginShowsTheChooser() throws Exception {
        init();
        play("QCAbroadSDKWrapper.login", "tap Guest", "QCAbroadSDKWrapper.logout");
        // Logout reports an empty object, and the next login shows the chooser rather than going
        // straight through as a saved login does after a restart.
        assertEquals("{}", last("onLogout"));
        play("QCAbroadSDKWrapper.login");
        assertEquals("Login2Activity", screen());
    }
}
