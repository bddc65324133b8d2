/*
 * Plays the account centre and its screens end to end under Robolectric. Each test drives the SDK
 * with script steps given to play: taps by label, "type <view id> <text>", "back", and wrapper
 * calls such as QCAbroadSDKWrapper.login. It then checks the screen in front, view texts resolved
 * from the app's string resources, dialogs and toasts, the callbacks the game received (read
 * through last and events), and what the fake server recorded in its users and requests. The
 * helpers all read player.top(), so they act on whichever activity is in front after the last
 * step.
 */
package com.privirix.bulletLegion.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.RealNameActivity;
import com.privirix.qcsdk.auth.Account;
import com.privirix.qcsdk.auth.AccountManager;
import com.privirix.qcsdk.auth.AlertManager;
import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.auth.ResendTimer;
import com.qiyukf.unicorn.api.Unicorn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The account centre and its screens, played from the start as a player would. */
public class AccountCentreTest extends SdkTest {

    /**
     * Login info and both resend countdowns are static, so they are reset before each test.
     * Otherwise one test's login or a countdown still running could change what the next one sees,
     * for example a refused code request.
     */
    @Before
    public void freshProcess() {
        AccountManager.INSTANCE.loginInfo = new Account();
        ResendTimer.primary.remainingSeconds = ResendTimer.secondary.remainingSeconds = 0;
    }

    private static String text(int id) {
        // Expected texts are resolved from resources in the current locale, so assertions follow
        // the language in force rather than fixed English. Server messages are matched as literals
        // instead.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String screen() {
        return player.top().getClass().getSimpleName();
    }

    private String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when there is no dialog or the latest one has been dismissed, so
        // a contains() assertion fails with that text as its message instead of throwing.
        return dialog != null && dialog.isShowing() ? ScriptPlayer.texts(dialog.getWindow().getDecorView()) : "";
    }

    private String shown(int id) {
        // The cast fails when the view is not a TextView, and a missing id gives a
        // NullPointerException.
        return ((TextView) player.top().findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        // INVISIBLE and GONE both count as not visible.
        return player.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A tap on the view with that id on the screen in front. */
    private void click(int id) {
        // Used for controls that are reached by id rather than by label, such as btn_submit. The
        // settle call lets the work posted by the click run before anything is asserted.
        player.top().findViewById(id).performClick();
        player.settle();
    }

    /** Init, a guest login from the chooser, then the centre as the game opens it; the guest as the script got it. */
    private JSONObject guestInCentre() throws Exception {
        init();
        play("QCAbroadSDKWrapper.login", "tap Guest");
        // The guest's userId, name and token are read from the data object of the last login
        // callback.
        JSONObject guest = new JSONObject(last("onLoginResult")).getJSONObject("data");
        play("QCAbroadSDKWrapper.showUserCenter");
        assertEquals("BindActivity", screen());
        return guest;
    }

    /** From the centre of a guest: the guest becomes the account, as the bind screen does it. */
    private void bindGuestTo(String account, String password) {
        // The bind-email row of a guest's centre leads to the choice where the existing-account
        // option is tapped.
        play("tap " + text(R.string.qc_sdk_bind_email2), "tap I already have an account");
        assertEquals("BindAccountActivity", screen());
        play("type input_account1 " + account, "type input_secure1 " + password, "tap Link");
    }

    /** The player waits until the code can be sent again. */
    private void waitAMinute() {
        // Advances the main looper's fake clock by 60 seconds, so the countdown started by the
        // previous code request has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    private Intent lastExternal() {
        // Throws when no intent has left the app yet, so callers use it only after a step that
        // opens something outside.
        return player.external.get(player.external.size() - 1);
    }

    @Test
    public void centreShowsTheAccountAndItsBindingsWithTheEntriesTheServerAllows() throws Exception {
        // Facebook is switched on and Google off. Amazon is not set at all and is expected hidden
        // as well.
        server.config.put("facebook_bind_switch", true).put("google_bind_switch", false);
        init();
        play("QCAbroadSDKWrapper.login", "tap Log in with Twitter");
        String userId = new JSONObject(last("onLoginResult")).getJSONObject("data").getString("userId");
        play("QCAbroadSDKWrapper.showUserCenter");

        assertEquals(userId, shown(R.id.curr_acct));
        // The provider used to log in is shown as bound at once, while the others stay unbound.
        assertEquals(text(R.string.qc_sdk_bind_account_success), shown(R.id.text_twitter_bind_status));
        assertEquals(text(R.string.qc_sdk_bind_account_none), shown(R.id.text_fb_bind_status));
        assertEquals(text(R.string.qc_sdk_bind_account_none), shown(R.id.text_privirix_bind_status));
        assertTrue(visible(R.id.layout_fb_bind));
        assertFalse(visible(R.id.layout_google_bind));
        assertFalse(visible(R.id.layout_amazon_bind));
    }

    @Test
    public void secondTabEntriesDoWhatTheySay() throws Exception {
        String userId = guestInCentre().getString("userId");
        String base = text(R.string.qc_sdk_server_base);
        play("tap More");
        // Cleared so the check that follows sees only what the customer-service tap called.
        Unicorn.calls.clear();
        play("tap " + text(R.string.qc_sdk_chart_service));
        assertTrue(Unicorn.calls.toString(), Unicorn.calls.toString().contains("openServiceActivity"));
        click(R.id.layout_privirix_kf3);
        // The worksheet, LINE group and delete-account entries leave the app as external intents.
        // The terms and privacy pages open in WebViewActivity with the page in the url extra.
        assertEquals(base + "/page/worksheet", lastExternal().getDataString());

        play("tap " + text(R.string.qc_sdk_terms_of_use));
        assertEquals("WebViewActivity", screen());
        assertEquals(base + "/page/service", player.top().getIntent().getStringExtra("url"));
        play("back", "tap " + text(R.string.qc_sdk_privacy_agreement));
        assertEquals(base + "/page/privacy", player.top().getIntent().getStringExtra("url"));
        play("back", "tap " + text(R.string.qc_sdk_line_add));
        assertEquals(base + "/page/line-group", lastExternal().getDataString());
        play("tap " + text(R.string.qc_sdk_log_off));
        // The delete-account page gets the user id and the server tag of the app language; the
        // default code "en" maps to "en-us".
        assertEquals(base + "/page/delete-account?user=" + userId + "&language=en-us", lastExternal().getDataString());

        play("tap " + text(R.string.qc_sdk_logout));
        assertEquals("{}", last("onLogout"));
        assertEquals("AppActivity", screen());
    }

    @Test
    public void logOffKeepsAPercentEscapeOfTheServersUrl() throws Exception {
        String userId = guestInCentre().getString("userId");
        String url = text(R.string.qc_sdk_server_base) + "/page/delete-account?user=" + userId + "&name=J%C3%B6rg";
        // A delete-account url set by the server, already holding a percent escape.
        AppConfig.disableUrl = url;
        play("tap More", "tap " + text(R.string.qc_sdk_log_off));
        // Only "&language=en-us" is appended. %C3%B6 must survive as it is, neither decoded nor
        // escaped a second time into %25C3%25B6.
        assertEquals(url + "&language=en-us", lastExternal().getDataString());
    }

    @Test
    public void agreementPagesLoadNoPlainResourcesIntoASecurePage() throws Exception {
        guestInCentre();
        play("tap More", "tap " + text(R.string.qc_sdk_terms_of_use));
        WebView page = player.top().findViewById(R.id.webview);
        // The agreement page must refuse http resources inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }

    @Test
    public void guestBindsAndUnbindsGoogleFacebookTwitterAndAmazon() throws Exception {
        server.config.put("facebook_bind_switch", true).put("amazon_bind_switch", true);
        guestInCentre();
        int[] statuses = {R.id.text_google_bind_status, R.id.text_fb_bind_status, R.id.text_twitter_bind_status, R.id.text_amazon_bind_status};
        String[] rows = {"Google", "Facebook", "Twitter", "Amazon"};
        for (int i = 0; i < rows.length; i++) {
            // The count is taken before each bind, so each provider must add exactly one success
            // callback.
            int before = events("onBindAccountSuccess").size();
            play("tap " + rows[i], "tap " + text(R.string.qc_sdk_bind_account));
            assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_msg_bind_user_info_success)));
            assertEquals(before + 1, events("onBindAccountSuccess").size());
            play("tap Close");
            assertFalse(visible(R.id.btn_bind));
            assertNotEquals(text(R.string.qc_sdk_bind_no), shown(R.id.qc_tv_bind_status));
            play("back");
            // The row's status in the centre changes only after going back from the provider
            // screen.
            assertEquals(text(R.string.qc_sdk_bind_account_success), shown(statuses[i]));
        }
        // Providers are unlinked in the order they were linked, so Amazon is the last link left.
        for (int i = 0; i < rows.length; i++) {
            play("tap " + rows[i]);
            if (i == rows.length - 1) {
                // The last way to log in stays: it offers no unlink.
                assertFalse(visible(R.id.btn_unBind));
                play("back");
                break;
            }
            play("tap " + text(R.string.qc_sdk_unbind), "tap OK");
            assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_unbind_account_success)));
            play("tap Close");
            assertEquals(text(R.string.qc_sdk_bind_no), shown(R.id.qc_tv_bind_status));
            play("back");
            assertEquals(text(R.string.qc_sdk_bind_account_none), shown(statuses[i]));
        }
        // Amazon, which was never unlinked, still shows as bound.
        assertEquals(text(R.string.qc_sdk_bind_account_success), shown(R.id.text_amazon_bind_status));
    }

    @Test
    public void guestBindsAPhoneWithItsCodeAndUnbindsItWithAnother() throws Exception {
        String guest = guestInCentre().getString("name");
        // Google is linked first, so the account has another link besides the phone when the phone
        // is unlinked later.
        play("tap Google", "tap " + text(R.string.qc_sdk_bind_account), "tap Close", "back");

        play("tap " + text(R.string.qc_sdk_bind_phone_num));
        assertEquals("PhoneActivity", screen());
        play("type input_account2 819012345678", "tap " + text(R.string.qc_sdk_code_get));
        play("type input_security_code2 " + server.codeFor("819012345678"), "tap Link");
        assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_msg_bind_user_info_success)));
        play("tap OK");
        assertEquals("BindActivity", screen());
        assertEquals(text(R.string.qc_sdk_bind_account_success), shown(R.id.text_phone_bind_status));

        play("tap " + text(R.string.qc_sdk_bind_phone_num));
        // The number typed without a plus sign is shown back with one: 819012345678 becomes
        // +819012345678.
        assertEquals(text(R.string.qc_sdk_bind_phone_already) + ": +819012345678", shown(R.id.qc_tv_bind_status));
        play("tap " + text(R.string.qc_sdk_unbind));
        assertEquals("UnBindPhoneActivity", screen());
        assertEquals("+819012345678", shown(R.id.input_account2));
        // The code request made while binding started the resend countdown; without this wait, the
        // new request could be refused.
        waitAMinute();
        play("tap " + text(R.string.qc_sdk_code_get), "type input_security_code2 000000");
        click(R.id.btn_submit);
        // The submit shows a confirmation first, and only OK sends the request.
        play("tap OK");
        assertTrue(dialog(), dialog().contains("The verification code is incorrect."));
        play("tap Close", "type input_security_code2 " + server.codeFor("819012345678"));
        click(R.id.btn_submit);
        play("tap OK");
        assertEquals("BindActivity", screen());
        assertEquals(text(R.string.qc_sdk_bind_account_none), shown(R.id.text_phone_bind_status));
        // The server, not only the screen, must have dropped the phone.
        assertNull(server.user(guest).phone);
    }

    @Test
    public void guestBecomesANewAccountWithAPassword() throws Exception {
        String userId = guestInCentre().getString("userId");
        bindGuestTo("player@example.com", "secret123");
        assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_msg_bind_user_info_success)));
        JSONObject bound = new JSONObject(last("onBindAccountSuccess"));
        assertEquals("player@example.com", bound.getString("name"));
        // The bind keeps the guest's userId, so the guest becomes the named account rather than a
        // new user.
        assertEquals(userId, bound.getString("userId"));
        play("tap OK");
        assertEquals("BindActivity", screen());
        assertEquals(text(R.string.qc_sdk_bind_account_success), shown(R.id.text_privirix_bind_status));
        assertEquals("secret123", server.user("player@example.com").password);
        play("tap " + text(R.string.qc_sdk_bind_email2));
        assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_account_info_email2) + ": player@example.com"));
    }

    @Test
    public void bindFormsRefuseEmptyOrMalformedFieldsAndATakenAccount() throws Exception {
        server.addUser("taken@example.com", "secret123");
        init();
        // Link is tapped with both fields empty. The checks run in order: account, password,
        // account format, password rule.
        play("QCAbroadSDKWrapper.login", "tap Guest", "QCAbroadSDKWrapper.bindAccount", "tap I already have an account", "tap Link");
        assertEquals(text(R.string.qc_sdk_input_account_or_email), ShadowToast.getTextOfLatestToast());
        play("type input_account1 player01", "tap Link");
        assertEquals(text(R.string.qc_sdk_input_password), ShadowToast.getTextOfLatestToast());
        play("type input_account1 ab", "type input_secure1 secret123", "tap Link");
        assertEquals(text(R.string.qc_sdk_msg_input_account_or_email), ShadowToast.getTextOfLatestToast());
        play("type input_account1 player01", "type input_secure1 12345", "tap Link");
        assertEquals(text(R.string.qc_sdk_msg_password_number), ShadowToast.getTextOfLatestToast());
        // None of the four refusals above may have reached the server.
        assertFalse(server.requests.toString().contains("/user/bind"));
        play("type input_account1 taken@example.com", "type input_secure1 secret123", "tap Link");
        assertTrue(dialog(), dialog().contains("This account is already registered."));
        // A server refusal must not send a bind callback to the game.
        assertNull(last("onBindAccountSuccess"));

        // Once player01 is bound, the same bindAccount call opens the email form instead of the
        // account form.
        play("tap Close", "type input_account1 player01", "tap Link", "tap OK", "QCAbroadSDKWrapper.bindAccount");
        assertEquals("BindEmailActivity", screen());
        play("tap Link");
        assertEquals(text(R.string.qc_sdk_android_input_email), ShadowToast.getTextOfLatestToast());
        play("type input_email me@example", "tap " + text(R.string.qc_sdk_code_get));
        assertEquals(text(R.string.qc_sdk_email_format_illegal), ShadowToast.getTextOfLatestToast());
        play("type input_email me@example.com", "tap Link");
        assertEquals(text(R.string.qc_sdk_input_validation_code), ShadowToast.getTextOfLatestToast());
        // Local checks cover a missing email, a malformed one (me@example) and a missing code;
        // none of them may send an update.
        assertFalse(server.requests.toString().contains("/user/update"));
    }

    @Test
    public void accountBindsAnEmailWithTheCodeSentThere() throws Exception {
        guestInCentre();
        bindGuestTo("player01", "secret123");
        play("tap OK", "tap " + text(R.string.qc_sdk_bind_email2));
        assertEquals("BindEmailActivity", screen());
        play("type input_email me@example.com", "tap " + text(R.string.qc_sdk_code_get), "type input_security_code 000000", "tap Link");
        // A wrong code gets the server's message, and the form stays open for a second try.
        assertTrue(dialog(), dialog().contains("The verification code is incorrect."));
        int binds = events("onBindAccountSuccess").size();
        play("tap Close", "type input_security_code " + server.codeFor("me@example.com"), "tap Link");
        assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_msg_bind_email_success)));
        assertEquals(binds + 1, events("onBindAccountSuccess").size());
        play("tap OK");
        assertEquals("BindActivity", screen());
        assertEquals(text(R.string.qc_sdk_bind_account_success), shown(R.id.text_privirix_bind_status));
        assertEquals("me@example.com", server.user("player01").email);
    }

    @Test
    public void passwordChangedWithTheEmailedCodeReplacesTheOldOne() throws Exception {
        guestInCentre();
        bindGuestTo("player@example.com", "secret123");
        // Logs out so the reset can be done from the login screens, as a player who forgot the
        // password would.
        play("tap OK", "tap More", "tap " + text(R.string.qc_sdk_logout));
        play("QCAbroadSDKWrapper.login", "tap Log in with account", "tap Forgot password?");
        assertEquals("ChangePwdActivity", screen());
        play("type input_account3 player@example.com", "tap " + text(R.string.qc_sdk_code_get),
                "type input_security_code3 000000", "type input_password newsecret9");
        click(R.id.btn_submit);
        // The wrong code is refused before the password changes; the right code is entered next on
        // the same form.
        assertTrue(dialog(), dialog().contains("The verification code is incorrect."));
        play("tap Close", "type input_security_code3 " + server.codeFor("player@example.com"));
        click(R.id.btn_submit);
        assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_msg_change_password_success)));
        play("tap Close");
        assertEquals("LoginPwdActivity", screen());

        play("type input_account player@example.com", "type input_secure secret123", "tap Log in");
        // After the change the old password no longer logs in, and the new one does.
        assertTrue(dialog(), dialog().contains("The account or password is incorrect."));
        play("tap Close", "type input_secure newsecret9", "tap Log in");
        JSONObject login = new JSONObject(last("onLoginResult"));
        assertEquals(0, login.getInt("result"));
        assertEquals("player@example.com", login.getJSONObject("data").getString("name"));
    }

    @Test
    public void gameJoinsTheLineGroupTheServerGivesOrToastsWithoutOne() throws Exception {
        init();
        play("QCAbroadSDKWrapper.login", "tap Guest");
        QCPlatform.getInstance().joinLineGroup();
        player.settle();
        assertEquals(text(R.string.qc_sdk_server_base) + "/page/line-group", lastExternal().getDataString());
        // With no group url from the server, the game gets a toast and no second external intent.
        server.lineGroupUrl = null;
        QCPlatform.getInstance().joinLineGroup();
        player.settle();
        assertEquals("Group url of LINE is empty!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, player.external.size());
    }

    @Test
    public void ageDialogStoresTheBirthdayPickedOnTheAccount() throws Exception {
        init();
        play("QCAbroadSDKWrapper.login", "tap Guest");
        String guest = new JSONObject(last("onLoginResult")).getJSONObject("data").getString("name");
        QCPlatform.getInstance().showQCAgeVerDialog();
        // The dialog must show at once, without a settle step.
        assertTrue("shown at once", ShadowDialog.getLatestDialog().isShowing());
        play("tap " + text(R.string.qc_sdk_cancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        QCPlatform.getInstance().showQCAgeVerDialog();
        Dialog age = ShadowDialog.getLatestDialog();
        age.findViewById(R.id.btn_confirm).performClick();
        player.settle();
        // Confirming with no date picked shows this toast and leaves the dialog open.
        assertEquals("正しい生年月日を入力してください。", ShadowToast.getTextOfLatestToast());

        age.findViewById(R.id.spWay2).performClick();
        player.settle();
        // Confirming the picker without changes takes its start date of 1980-01-01, shown as "1980
        // 年" and "01 日".
        play("tap 確認");
        assertEquals("1980 年", ((TextView) age.findViewById(R.id.tv_year)).getText().toString());
        assertEquals("01 日", ((TextView) age.findViewById(R.id.tv_day)).getText().toString());
        age.findViewById(R.id.btn_confirm).performClick();
        player.settle();
        assertFalse(age.isShowing());
        // The confirmed birthday reaches the server in yyyy-MM-dd form, and the dialog closes.
        assertEquals("1980-01-01", server.user(guest).birthday);
    }

    @Test
    public void ageDialogLeftOpenWhenTheGameRestartsShowsOnTheNewGame() throws Exception {
        init();
        play("QCAbroadSDKWrapper.login", "tap Guest");
        QCPlatform.getInstance().showQCAgeVerDialog();
        // The restart comes while the age dialog is still open.
        play("AndroidWrapper.restartApp x");
        QCPlatform.getInstance().showQCAgeVerDialog();
        Dialog age = ShadowDialog.getLatestDialog();
        assertTrue(age.isShowing());
        // After the restart the dialog is shown on the new front activity, not on the one that
        // opened it first.
        assertSame(player.top(), AlertManager.alertDialog.activity);
        play("tap " + text(R.string.qc_sdk_cancel));
        assertFalse(age.isShowing());
    }

    @Test
    public void realNameFormReturnsItsDataToTheRegisterScreen() throws Exception {
        init();
        // Switching to Vietnamese makes the picker's confirm label "Xác nhận", which the script
        // taps further down.
        QCPlatform.getInstance().changeAppLanguage("vi");
        player.settle();
        play("QCAbroadSDKWrapper.login", "tap Log in with account", "tap Register",
                "type input_account2 an@example.com", "tap " + text(R.string.qc_sdk_code_get));
        play("type input_security_code2 " + server.codeFor("an@example.com"), "type input_password2 secret123");
        // The agreement box is clicked by id, then the next-step button leads to the real-name
        // form.
        player.top().findViewById(R.id.check_box_protocol).performClick();
        play("tap " + text(R.string.qc_sdk_next_step));
        assertEquals("RealNameActivity", screen());

        click(R.id.btn_submit);
        assertEquals(text(R.string.qc_sdk_input_name), ShadowToast.getTextOfLatestToast());
        play("type input_name Nguyen Van An", "type input_id_card_no 12345");
        // A five-digit id card number is refused, while 123456789 passes this check.
        click(R.id.btn_submit);
        assertEquals(text(R.string.qc_sdk_idcard_no_error), ShadowToast.getTextOfLatestToast());
        play("type input_id_card_no 123456789");
        click(R.id.btn_submit);
        assertEquals(text(R.string.qc_sdk_select_birthday), ShadowToast.getTextOfLatestToast());
        click(R.id.layout_select_birthday);
        play("tap Xác nhận");
        assertEquals("1980-01-01", shown(R.id.text_select_birthday));
        play("type input_address 1 Le Loi Hanoi", "type input_phone 84901234567", "type input_email an@example.com",
                "type input_idcard_date 2015-05-05", "type input_idcard_organ Hanoi");
        click(R.id.btn_submit);

        String register = null;
        // The last request to /register wins, so an earlier one with the same path cannot satisfy
        // the checks.
        for (String request : server.requests) {
            register = request.contains(" /register ") ? request : register;
        }
        assertNotNull(register);
        // The real-name data typed on the form must travel with the register request.
        assertTrue(register, register.contains("name=Nguyen Van An") && register.contains("birthday=1980-01-01")
                && register.contains("id_card_authority=Hanoi") && register.contains("phone=84901234567"));
        assertNotNull(server.user("an@example.com"));
    }

    @Test
    public void realNameFormKeepsWhatWasTypedWhenThePlayerLeavesAndWhenTheScreenTurns() {
        // The activity is built directly with a prefilled name extra, without the script player.
        Intent prefilled = new Intent(RuntimeEnvironment.getApplication(), RealNameActivity.class).putExtra("name", "Nguyen Van An");
        ActivityController<RealNameActivity> form = Robolectric.buildActivity(RealNameActivity.class, prefilled).setup();
        assertEquals("Nguyen Van An", form.get().nameEdit.getText().toString());
        form.get().nameEdit.setText("Tran Thi Binh");
        // The form is stopped and restarted; text typed over the extra must not be replaced by the
        // extra again.
        form.pause().stop().restart().start().resume();
        assertEquals("Tran Thi Binh", form.get().nameEdit.getText().toString());

        form.get().idCardNoEdit.setText("123456789");
        Configuration turned = new Configuration(form.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change recreates the activity, so the fields are read again by id from
        // the new instance.
        form.configurationChange(turned);
        assertEquals("Tran Thi Binh", ((TextView) form.get().findViewById(R.id.input_name)).getText().toString());
        assertEquals("123456789", ((TextView) form.get().findViewById(R.id.input_id_card_no)).getText().toString());
    }

    @Test
    public void withNoLoginTheCentreOffersOnlyItsSecondTab() throws Exception {
        init();
        play("QCAbroadSDKWrapper.showUserCenter");
        assertEquals("BindActivity", screen());
        // Without a login the account tab and the switch to password login are hidden.
        assertFalse(visible(R.id.layout_switch_pwd_login));
        assertFalse(visible(R.id.sub_layout_acct));
        assertTrue(visible(R.id.sub_layout_trd));
        assertEquals(text(R.string.qc_sdk_login_yet_not), shown(R.id.curr_acct_desc2));
        play("back", "QCAbroadSDKWrapper.bindAccount");
        // Binding without a login is refused with the same not-logged-in text that the centre
        // shows.
        assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_login_yet_not)));
    }

    @Test
    public void aProviderAccountOfAnotherPlayerIsNotBound() throws Exception {
        init();
        // The Google login creates another player who owns the Google account the guest then tries
        // to bind.
        play("QCAbroadSDKWrapper.login", "tap Log in with Google", "QCAbroadSDKWrapper.logout");
        play("QCAbroadSDKWrapper.login", "tap Guest", "QCAbroadSDKWrapper.showUserCenter", "tap Google", "tap " + text(R.string.qc_sdk_bind_account));
        assertTrue(dialog(), dialog().contains("already bound to another player"));
        assertNull(last("onBindAccountSuccess"));
        // After the refusal the progress overlay must be gone and the row must still read unbound.
        assertFalse(visible(R.id.progress_rLayout));
        assertEquals(text(R.string.qc_sdk_bind_no), shown(R.id.qc_tv_bind_status));
        play("tap Close", "back");
        assertEquals(text(R.string.qc_sdk_bind_account_none), shown(R.id.text_google_bind_status));
    }

    @Test
    public void repliesWithTokensAndAccountDataStayOutOfTheLog() throws Exception {
        String token = guestInCentre().getString("token");
        play("tap Google", "tap " + text(R.string.qc_sdk_bind_account));
        assertEquals(1, events("onBindAccountSuccess").size());
        // The game-token, account and bind replies: each carries a token or the account's data.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.tag + ": " + item.msg, item.msg.contains("\"status\"")
                    && (item.msg.contains(token) || item.msg.contains("disable_url") || item.msg.contains("access_token")));
        }
    }

    @Test
    public void linksTheServerAnswersWith408ShowTheFailureWithItsCode() throws Exception {
        guestInCentre();
        // Replies without a body and with status 408, for the bind and the SMS code requests.
        server.bodiless.put("/socialite/bind", 408);
        server.bodiless.put("/captcha/sms", 408);
        play("tap Google", "tap " + text(R.string.qc_sdk_bind_account));
        // The failure text ends with the HTTP status in brackets, for example the bind-failed text
        // followed by "(408)".
        assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_bind_account_failed) + "(408)"));
        play("tap Close", "back", "tap " + text(R.string.qc_sdk_bind_phone_num),
                "type input_account2 819012345678", "tap " + text(R.string.qc_sdk_code_get));
        assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_send_captcha_code_failed) + "(408)"));
    }

    @Test
    public void anUnlinkAndAPasswordChangeTheServerAnswersWith408ShowTheFailureWithItsCode() throws Exception {
        guestInCentre();
        for (String row : new String[]{"Google", "Twitter"}) {
            // Google and Twitter are both linked, so Google is not the last link and is offered an
            // unlink.
            play("tap " + row, "tap " + text(R.string.qc_sdk_bind_account), "tap Close", "back");
        }
        server.bodiless.put("/socialite/unbind", 408);
        play("tap Google", "tap " + text(R.string.qc_sdk_unbind), "tap OK");
        assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_unbind_account_failed) + "(408)"));

        play("tap Close", "back");
        bindGuestTo("player@example.com", "secret123");
        play("tap OK", "tap More", "tap " + text(R.string.qc_sdk_logout));
        play("QCAbroadSDKWrapper.login", "tap Log in with account", "tap Forgot password?",
                "type input_account3 player@example.com", "tap " + text(R.string.qc_sdk_code_get));
        play("type input_security_code3 " + server.codeFor("player@example.com"), "type input_password newsecret9");
        // Set after the code request, so only the password request gets the 408.
        server.bodiless.put("/password", 408);
        click(R.id.btn_submit);
        assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_change_password_failed) + "(408)"));
    }

    @Test
    public void passwordFormChecksItsFieldsAndFromTheBindScreenReturnsThere() throws Exception {
        server.addUser("player@example.com", "secret123");
        init();
        // The reset form is reached from the bind screen of a logged-in guest, not from the login
        // screens.
        play("QCAbroadSDKWrapper.login", "tap Guest", "QCAbroadSDKWrapper.bindAccount", "tap I already have an account", "tap Forgot password?");
        assertEquals("ChangePwdActivity", screen());
        click(R.id.btn_submit);
        assertEquals(text(R.string.qc_sdk_input_account_or_email), ShadowToast.getTextOfLatestToast());
        play("type input_account3 ab");
        click(R.id.btn_submit);
        assertEquals(text(R.string.qc_sdk_msg_input_account_or_email), ShadowToast.getTextOfLatestToast());
        play("type input_account3 player@example.com");
        click(R.id.btn_submit);
        assertEquals(text(R.string.qc_sdk_input_validation_code), ShadowToast.getTextOfLatestToast());
        play("tap " + text(R.string.qc_sdk_code_get));
        play("type input_security_code3 " + server.codeFor("player@example.com"));
        click(R.id.btn_submit);
        assertEquals(text(R.string.qc_sdk_input_password), ShadowToast.getTextOfLatestToast());
        play("type input_password 12345");
        click(R.id.btn_submit);
        assertEquals(text(R.string.qc_sdk_msg_password_number), ShadowToast.getTextOfLatestToast());
        // None of the refused submits may have reached the server's password endpoint.
        assertFalse(server.requests.toString().contains("/password"));

        play("type input_password newsecret9");
        click(R.id.btn_submit);
        assertTrue(dialog(), dialog().contains(text(R.string.qc_sdk_msg_change_password_success)));
        play("tap Close");
        // Reached from the bind screen, a successful change goes back to the bind form and keeps
        // the guest logged in.
        assertEquals("BindAccountActivity", screen());
        assertNull("the guest stays logged in", last("onLogout"));
        assertEquals("newsecret9", server.user("player@example.com").password);
    }
}
