/*
 * Tests the login dialog end to end against the test server. Helpers open the dialog, find views
 * by resource name, fill and submit forms, and answer the sign-in screens that the SDK starts
 * through UtilActivity. The tests cover input checks, guest, e-mail and third-party sign-in,
 * binding an e-mail, password reset limits, auto-login, logout and failed server answers. They
 * prove each login through the "login <accountId>" events the game records.
 */
package com.quatetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quatetia.naver.NaverHandler;
import com.quatetia.sdk.util.UtilActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.sdk.DataManager;
import app.sdk.core.util.Prefs;
import app.ui.StyleConfig;
import app.ui.menu.FloatingMenu;
import app.ui.util.ResourceUtils;
import app.ui.util.UiUtils;
import example.GameActivity;
import sdk.network.RequestFactory;

public class LoginTest extends SdkTestBase {

    /** Opens the login view and returns the root of the dialog it shows. */
    private static View open() {
        // Keeps the dialog that was showing before, so the wait below cannot be met by an old
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        QuatetiaSDK.showLoginView();
        // showLoginView may show its dialog asynchronously, so the test waits until a new dialog
        // is actually showing.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View click(View root, String name) {
        View view = UiUtils.findViewByName(root, name);
        view.performClick();
        return view;
    }

    /** Fills the shown form's e-mail and password fields in order, then clicks the button. */
    private static void submit(View root, String button, String... fields) {
        // Values fill these fields in order. Passing fewer values leaves the later fields
        // unchanged: one value sets only the e-mail.
        String[] names = {"account_edit", "passwd_edit", "passwd_edit2"};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) UiUtils.findViewByName(root, names[i])).setText(fields[i]);
        }
        click(root, button);
    }

    private static String shown(View root, String name) {
        TextView view = UiUtils.findViewByName(root, name);
        // Null when the shown layout has no view of that name.
        return view == null ? null : view.getText().toString();
    }

    private static String text(String name) {
        return ResourceUtils.getString(RuntimeEnvironment.getApplication(), name);
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The type and the given field of the i-th third-party sign-in the server received. */
    private String third(int i, String field) {
        // Requests are kept in the order the server got them, so i = 0 is the first third-party
        // sign-in.
        Map<String, String> request = server.requests("third").get(i);
        return request.get("thirdType") + " " + request.get(field);
    }

    /** A guest account the server knows, stored as the last user as an earlier run would leave it. */
    private static String storeLastUser() throws Exception {
        // Asks the server directly for a guest account, without going through the UI, and stores
        // its data as the last login.
        JSONObject data = new JSONObject(RequestFactory.guestRequest().send()).getJSONObject("data");
        Prefs.putString("lastLoginUser", data.toString());
        return data.getString("token");
    }

    /** Starts the UtilActivity the SDK asked for and answers the sign-in screen it opens. */
    private static void signIn(int resultCode, String... extras) {
        // The SDK starts UtilActivity from the application context. The test takes that intent and
        // runs the activity itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<UtilActivity> util = Robolectric.buildActivity(UtilActivity.class, started).setup();
        Intent data = new Intent();
        // Extras come as key and value pairs: ("token", "gt", "id", "g1") gives token=gt and
        // id=g1.
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        // Answers the sign-in screen that UtilActivity started with the given result code and
        // extras.
        shadowOf(util.get()).receiveResult(shadowOf(util.get()).getNextStartedActivity(), resultCode, data);
        // The activity is torn down, so each sign-in needs a fresh UtilActivity.
        util.pause().stop().destroy();
    }

    @Test
    public void loginDialogOpensOnTheGameAndInputErrorsSendNothing() {
        GameActivity game = startGame();
        View root = open();
        // The dialog is built on the game activity, not on the application context.
        assertSame(game, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // An empty e-mail is rejected before the format check runs.
        submit(root, "login_btn", "");
        assertEquals(text("quatetia_email_empty_error"), ShadowToast.getTextOfLatestToast());
        submit(root, "login_btn", "a@b");
        assertEquals(text("quatetia_email_format_error"), ShadowToast.getTextOfLatestToast());
        // A five-character password fails the length check, while "secret1" elsewhere passes it.
        submit(root, "login_btn", "a@b.co", "12345");
        assertEquals(text("quatetia_common_passwd_length_err"), ShadowToast.getTextOfLatestToast());
        click(root, "register_btn");
        submit(root, "confirm_btn", "a@b.co", "secret1", "secret2");
        assertEquals(text("quatetia_passwd_different_error"), ShadowToast.getTextOfLatestToast());
        // None of the rejected forms reached the server.
        assertTrue(server.requests("signin").isEmpty() && server.requests("signup").isEmpty());
    }

    @Test
    public void styleFileWithoutAColourKeyKeepsTheSdkColour() {
        // colorPrimary is given as an array here, and the background keeps white, while the text
        // colour string is read.
        StyleConfig style = new StyleConfig("{\"colorPrimary\":[\"#2E7DD7\"],\"textColorPrimary\":\"#000000\"}");
        assertEquals(Color.WHITE, style.getBackgroundColor());
        assertEquals(Color.BLACK, style.getTextColorPrimary());
    }

    @Test
    public void guestSignUpAndSignInLogIn() {
        GameActivity game = startGame();
        click(open(), "guest_btn");
        // The test server hands out account ids from 10001, so the first guest is 10001.
        await(() -> game.events.contains("login 10001"));
        assertEquals("10001", DataManager.getInstance().loadLastUser().getAccountId());
        customEvent("register");
        // The floating menu's icon is created once a user is logged in.
        await(() -> FloatingMenu.getInstance().icon != null);

        QuatetiaSDK.logout();
        View root = open();
        click(root, "register_btn");
        submit(root, "confirm_btn", "a@b.co", "secret1", "secret1");
        // The new e-mail account gets the next id, 10002.
        await(() -> game.events.contains("login 10002"));

        QuatetiaSDK.logout();
        submit(open(), "login_btn", "a@b.co", "secret1");
        // A second "login 10002" event proves that signing in with the same address logged in
        // again.
        await(() -> game.events.lastIndexOf("login 10002") > game.events.indexOf("login 10002"));
        customEvent("login");
        assertEquals("a@b.co", DataManager.getInstance().loadLastUser().getEmail());
    }

    @Test
    public void bindEmailUpgradesTheCurrentUser() throws Exception {
        GameActivity game = startGame();
        storeLastUser();
        View panel = open();
        // Auto-login of the stored user fills the panel with its account id before anything is
        // clicked.
        await(() -> "10001".equals(shown(panel, "user_account_tv")));
        assertEquals(View.VISIBLE, click(panel, "bind_btn").getVisibility());
        submit(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "confirm_btn", "a@b.co", "secret1", "secret1");
        await(() -> game.events.contains("login 10001"));
        Map<String, String> upgrade = server.requests("upgrade").get(0);
        // Binding upgrades the current account id instead of creating a new account.
        assertEquals("10001 a@b.co", upgrade.get("accountId") + " " + upgrade.get("email"));
        assertEquals("a@b.co", DataManager.getInstance().loadLastUser().getEmail());
    }

    @Test
    public void passwordResetOncePerHourPerAddress() {
        startGame();
        RequestFactory.signUpRequest("a@b.co", "secret1").send();
        View root = open();
        click(root, "btnLoginViewForgetPw");
        submit(root, "confirm_btn", "x@b.co");
        // The server's message for an unknown address is shown as the toast.
        awaitToast("Email not found");
        submit(root, "confirm_btn", "a@b.co");
        awaitToast(String.format(text("quatetia_bind_email_success"), "a@b.co"));
        submit(root, "confirm_btn", "a@b.co");
        // A second reset for the same address within the hour is stopped on the device: it shows
        // the tip and sends nothing, so the server count stays at two.
        assertEquals(text("quatetia_forget_pw_tips"), ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.requests("password-reset-request").size());
        // The time of the last reset is stored under the address itself. Moving it back 3601
        // seconds, one hour and one second, allows another request.
        Prefs.put("a@b.co", System.currentTimeMillis() - 3601000L);
        submit(root, "confirm_btn", "a@b.co");
        await(() -> server.requests("password-reset-request").size() == 3);
    }

    @Test
    public void facebookAndGoogleSignInThroughUtilActivity() {
        GameActivity game = startGame();
        View root = open();
        click(root, "facebook_btn");
        // RESULT_OK that carries an error extra still counts as a failure, and the error text is
        // put into the toast.
        signIn(Activity.RESULT_OK, "error", "boom");
        awaitToast("Facebook login failed (boom)");
        click(root, "google_btn");
        // A cancelled Google screen sends nothing. The total of two third-party requests below
        // confirms this, and confirms the same for the failed Facebook attempt.
        signIn(Activity.RESULT_CANCELED);
        click(root, "google_btn");
        signIn(Activity.RESULT_OK, "token", "gt", "id", "g1");
        await(() -> game.events.contains("login 10001"));
        assertEquals("google g1", third(0, "thirdId"));

        QuatetiaSDK.logout();
        click(open(), "facebook_btn");
        signIn(Activity.RESULT_OK, "token", "ft", "id", "f1");
        await(() -> game.events.contains("login 10002"));
        assertEquals(2, server.requests("third").size());
        assertEquals("facebook f1", third(1, "thirdId"));
    }

    @Test
    public void naverSignInAndButtonsFollowTheServerConfig() {
        // Without a Google id in the server config, the Google button is hidden while Facebook
        // stays shown.
        server.config().getAsJsonObject("json").remove("googleId");
        GameActivity game = startGame();
        View root = open();
        assertEquals(View.VISIBLE, UiUtils.findViewByName(root, "facebook_btn").getVisibility());
        assertEquals(View.GONE, UiUtils.findViewByName(root, "google_btn").getVisibility());
        click(root, "naver_btn");
        // Naver's result is handed straight to its handler instead of going through UtilActivity.
        NaverHandler.onLoginResult(Activity.RESULT_OK, new Intent().putExtra("error", "x"));
        awaitToast("Naver login failed");
        click(root, "naver_btn");
        NaverHandler.onLoginResult(Activity.RESULT_OK, new Intent().putExtra("token", "nt").putExtra("refreshToken", "nr"));
        await(() -> game.events.contains("login 10001"));
        // For Naver the refresh token is what the third-party request carries.
        assertEquals("naver nr", third(0, "thirdRefreshToken"));
    }

    @Test
    public void autoLoginShowsTheAccountThenSlidesAway() throws Exception {
        GameActivity game = startGame();
        String token = storeLastUser();
        View panel = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        await(() -> "10001".equals(shown(panel, "user_account_tv")));
        // Auto-login sends the stored token, not new credentials.
        assertEquals(token, server.requests("token").get(0).get("token"));
        // While the panel still shows the account, the login has not yet been reported to the
        // game.
        assertTrue(dialog.isShowing() && !game.events.contains("login 10001"));
        // The panel closes by itself, and only then does the game get the login.
        await(() -> !dialog.isShowing() && game.events.contains("login 10001"));
        customEvent("login");
    }

    @Test
    public void logoutClearsTheStoredUser() throws Exception {
        GameActivity game = startGame();
        storeLastUser();
        QuatetiaSDK.logout();
        assertNull(DataManager.getInstance().loadLastUser());
        // Logout is reported to the game as its latest event.
        assertEquals("logout", game.events.get(game.events.size() - 1));
    }

    @Test
    public void failedAnswersShowTheirMessageAnd40009StillLogsIn() throws Exception {
        GameActivity game = startGame();
        RequestFactory.signUpRequest("a@b.co", "secret1").send();
        View root = open();
        submit(root, "login_btn", "a@b.co", "wrong1");
        awaitToast("Wrong email or password");
        click(root, "register_btn");
        submit(root, "confirm_btn", "a@b.co", "secret1", "secret1");
        awaitToast("Email already registered");
        // With the server down, pressing confirm on the same filled form ends in a "Login failed"
        // toast.
        server.stop();
        click(root, "confirm_btn");
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Login failed"));

        // Code 40009 counts as a login. It reports the account in its data and also shows the
        // server's message.
        answerAll("{\"resultCode\":40009,\"message\":\"Please bind\",\"data\":{\"accountId\":\"7\"}}");
        click(root, "confirm_btn");
        await(() -> game.events.contains("login 7"));
        awaitToast("Please bind");
    }
}
