/*
 * Tests LoginActivity's ID/password and auto-login paths against the stub API server that TestApp
 * starts for each test. A link handled by MainActivity's web view client starts LoginActivity. The
 * stub server's answers arrive through the main looper and are awaited with waitFor, and results
 * go back to MainActivity through receiveResult where a test needs it. Assertions check what the
 * server received, what TeltetoPreferenceManager and MyApplication._token hold afterwards, and
 * which popup text shows. settle runs the looper for about a second when a test must show that
 * nothing was sent.
 */
package com.telteto.android.activityLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telteto.android.StubServerSupport.paths;
import static com.telteto.android.StubServerSupport.popupText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import com.telteto.android.MyApplication;
import com.telteto.android.R;
import com.telteto.android.StubServerSupport;
import com.telteto.android.activityMain.JoinActivity;
import com.telteto.android.activityMain.MainActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.dto.eJoinType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import stubserver.ApiServer;

/** ID/password login on LoginActivity against the stub server's /gw/auth/login.do. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void idPasswordLoginSavesLoginAndMainLoadsWebLoginWithNextUrl() {
        // The push token Firebase hands the app (onNewToken); this machine cannot get one.
        TeltetoPreferenceManager.getInstance().setPushRegistID("fcm-token-1");
        // MainActivity is built first so its link can start the login, and its web view is where
        // the final login URL shows up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main page's login link opens the login screen with the page to go to afterwards.
        shadowOf(main.mWebview).getWebViewClient()
                .shouldOverrideUrlLoading(main.mWebview, "wooricoopkr://app?menu=login&nextUrl=/order/list");
        // The started intent carries the nextUrl from the link, which is how /order/list reaches
        // the nextPage of the web login URL at the end.
        Intent started = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();

        login.idEditText.setText("tester");
        login.pwEditText.setText("test1234");
        login.findViewById(R.id.button_login).performClick();

        // Finishing alone is not enough, because the push registration goes out after the login
        // answer; the wait covers both before the server log is read.
        assertTrue(StubServerSupport.waitFor(() -> login.isFinishing()
                && !paths(ApiServer.PATH_REGIST_PUSH).isEmpty()));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        ApiServer.Received sent = paths(ApiServer.PATH_LOGIN).get(0);
        assertEquals("tester", sent.params.get("id"));
        assertEquals("test1234", sent.params.get("passwd"));

        // The stub server issues the token itself, so the test reads its active token instead of
        // fixing a value.
        String token = StubServerSupport.server.activeTokens().keySet().iterator().next();
        TeltetoPreferenceManager prefs = TeltetoPreferenceManager.getInstance();
        assertEquals(token, MyApplication._token);
        assertEquals(token, prefs.getUserToken());
        assertEquals("tester", prefs.getLoginID());
        assertEquals("test1234", prefs.getLoginPasswd());
        // getLoginPasswd returns the plain password, while the raw value under KEY_PASSWD differs
        // from it, so the manager stores the password in another form.
        assertNotEquals("test1234", TeltetoPreferenceManager.preferences.getString(TeltetoPreferenceManager.KEY_PASSWD, ""));
        assertTrue(prefs.getAutoLogin());
        // 1001 matches the member number the stub server ties to the push registration below.
        assertEquals(1001, (int) prefs.getUserNo());
        // The push registration is sent with the new token, so the server ties it to the member.
        assertEquals(1001, StubServerSupport.server.pushRegistration(
                paths(ApiServer.PATH_REGIST_PUSH).get(0).params.get("deviceId")).get("userNo"));

        // No receiveResult is called here, yet the main web view loads the login URL built from
        // the server's token and the link's nextUrl.
        assertEquals(GlobalAppDefine.URL_WEB_LOGIN + "?token=" + token + "&nextPage=/order/list",
                shadowOf((WebView) main.mWebview).getLastLoadedUrl());
    }

    @Test
    public void emptyOrBlankIdOrPasswordShowsItsPopupAndSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // An ID of spaces counts as empty, the same as an empty field.
        login.idEditText.setText("   ");
        login.pwEditText.setText("test1234");
        login.findViewById(R.id.button_login).performClick();
        assertEquals(login.getString(R.string.string_id_empty), popupText());

        login.idEditText.setText("tester");
        login.pwEditText.setText("  ");
        login.findViewById(R.id.button_login).performClick();
        assertEquals(login.getString(R.string.string_pw_empty), popupText());

        // The keyboard's Done runs the same checks.
        login.idEditText.setText("");
        // onEditorAction on the password field plays the keyboard's Done key, which is expected to
        // run the same checks as the button.
        login.pwEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.string_id_empty), popupText());
        login.idEditText.setText("tester");
        login.pwEditText.setText("");
        login.pwEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.string_pw_empty), popupText());

        // The looper runs for a second so that any queued request would have reached the server
        // before the log is checked.
        settle();
        assertTrue(paths(ApiServer.PATH_LOGIN).isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndClearsFields_failedRequestShowsNetworkPopup_autoLoginChoiceSaved() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.idEditText.setText("tester");
        login.pwEditText.setText("wrong");
        // Done submits here; the stub rejects the password, its message is shown as sent, both
        // fields are cleared, and neither a token nor the login flag is kept.
        login.pwEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertTrue(StubServerSupport.waitFor(() -> "The password does not match.".equals(popupText())));
        assertEquals("", login.idEditText.getText().toString());
        assertEquals("", login.pwEditText.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(MyApplication._token);
        assertFalse(TeltetoPreferenceManager.getInstance().getIsLogin());

        // A 503 on the login path makes the request fail, which shows the network-disconnect
        // string rather than a server message.
        StubServerSupport.server.setFailure(ApiServer.PATH_LOGIN, 503, null);
        login.idEditText.setText("tester");
        login.pwEditText.setText("test1234");
        login.findViewById(R.id.button_login).performClick();
        assertTrue(StubServerSupport.waitFor(() ->
                login.getString(R.string.error_message_network_disconnect).equals(popupText())));
        assertFalse(login.isFinishing());

        // Auto login unticked: the login is saved without it.
        StubServerSupport.server.clearFailures();
        login.idEditText.setText("tester");
        login.pwEditText.setText("test1234");
        // One click unticks auto login, which is on by default, as the first test's saved login
        // shows; the successful login is then saved with auto login off.
        login.autoLoginCheckBox.performClick();
        login.findViewById(R.id.button_login).performClick();
        assertTrue(StubServerSupport.waitFor(login::isFinishing));
        assertTrue(TeltetoPreferenceManager.getInstance().getIsLogin());
        assertFalse(TeltetoPreferenceManager.getInstance().getAutoLogin());
    }

    @Test
    public void findIdAndPasswordReturnTheirUrlsForMain_signUpOpensJoin_closeAndBackCancel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each case pairs a view ID, written as a string to fit the array, with the URL
        // MainActivity should load once the login screen's result is passed back.
        String[][] cases = {{"" + R.id.id_find, GlobalAppDefine.URL_WEB_FIND_ID},
                {"" + R.id.password_find, GlobalAppDefine.URL_WEB_FIND_PW}};
        for (String[] c : cases) {
            shadowOf(main.mWebview).getWebViewClient()
                    .shouldOverrideUrlLoading(main.mWebview, "wooricoopkr://app?menu=login");
            Intent started = shadowOf(main).getNextStartedActivity();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
            login.findViewById(Integer.parseInt(c[0])).performClick();
            assertTrue(login.isFinishing());
            // The login's own result code and intent are passed back by hand, so the loaded URL
            // comes from the result data LoginActivity set.
            shadowOf(main).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            assertEquals(c[1], shadowOf((WebView) main.mWebview).getLastLoadedUrl());
        }

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Sign-up starts JoinActivity with the SIGN_UP type under the JOIN_TYPE extra.
        login.findViewById(R.id.member_join).performClick();
        Intent join = shadowOf(login).getNextStartedActivity();
        assertEquals(JoinActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(eJoinType.SIGN_UP, join.getSerializableExtra("JOIN_TYPE"));

        // Close and back both end with RESULT_CANCELED; back is tried on a second screen because
        // the first one is already finishing.
        login.findViewById(R.id.btn_close).performClick();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void savedLoginWithAutoLoginLogsInByItself() {
        // The saved login has auto login on, so the screen logs in as soon as it is built, without
        // any click.
        TeltetoPreferenceManager.getInstance().setSaveLoginInfo("LOGIN_TYPE_NATIVE", "hong", "hong5678", true, true, 1002);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(StubServerSupport.waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("hong", paths(ApiServer.PATH_LOGIN).get(0).params.get("id"));

        // An SNS login saved with auto login goes to the SNS login instead.
        TeltetoPreferenceManager.getInstance().setSaveLoginInfo("LOGIN_TYPE_SNS", "naver", "naver-token-1002", true, true, 1002);
        // The SNS login type sends its name and token to the SNS login path instead of the
        // ID/password path.
        LoginActivity sns = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(StubServerSupport.waitFor(sns::isFinishing));
        ApiServer.Received sent = paths(ApiServer.PATH_LOGIN_SNS).get(0);
        assertEquals("naver", sent.params.get("socialName"));
        assertEquals("naver-token-1002", sent.params.get("socialToken"));

        // With auto login off the screen waits for the user.
        TeltetoPreferenceManager.getInstance().setAutoLogin(false);
        // With auto login off, the screen stays open and the ID/password path keeps only the one
        // request from the first saved login.
        LoginActivity manual = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        assertFalse(manual.isFinishing());
        assertEquals(1, paths(ApiServer.PATH_LOGIN).size());
    }

    /** Runs the main looper for about a second, time for a request to reach the stub server. */
    public static void settle() {
        // waitFor gives up after five seconds, so this one-second deadline ends by the clock, with
        // the looper idled the whole time.
        long end = System.currentTimeMillis() + 1000;
        StubServerSupport.waitFor(() -> System.currentTimeMillis() > end);
    }
}
