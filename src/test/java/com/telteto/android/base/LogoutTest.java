/*
 * Drives a logged-in main screen through its logout popup against the shared stub API server and
 * checks what logout leaves behind. loggedInMain logs in on the login screen and waits until the
 * stub server holds a push registration for the device. confirmLogout passes the page's logout
 * command to the WebView client and presses the popup's OK. The first test expects the server-side
 * token and push registration removed, every stored credential blanked and the web logout page
 * loaded. The second makes the logout call fail twice and expects an error popup each time, with
 * the login kept.
 */
package com.telteto.android.base;

import static com.telteto.android.StubServerSupport.paths;
import static com.telteto.android.StubServerSupport.popupText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telteto.android.MyApplication;
import com.telteto.android.R;
import com.telteto.android.StubServerSupport;
import com.telteto.android.activityLogin.LoginActivity;
import com.telteto.android.activityMain.MainActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/** The logout popup on the main screen, /gw/auth/logout.do and what follows it. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutClearsLoginLoadsWebLogoutAndUnregistersPush() {
        MainActivity main = loggedInMain();
        String token = MyApplication._token;
        // The device id is taken from the first push registration request the login sent, so the
        // later unregister request and the server's registration table can be matched against it.
        String deviceId = paths(ApiServer.PATH_REGIST_PUSH).get(0).params.get("deviceId");
        assertNotNull(StubServerSupport.server.pushRegistration(deviceId));

        // Logout must start from the popup's OK; the command alone only opens the popup.
        confirmLogout(main);

        // Polled because unregistering happens after logout returns; both the request and its
        // removal on the server must be seen before the later checks are meaningful.
        assertTrue(StubServerSupport.waitFor(() -> !paths(ApiServer.PATH_UNREGIST_PUSH).isEmpty()
                && StubServerSupport.server.pushRegistration(deviceId) == null));
        // The token is captured before logout because logout sets MyApplication._token to null,
        // and the logout request must still carry the old one.
        assertEquals(token, paths(ApiServer.PATH_LOGOUT).get(0).token);
        assertFalse(StubServerSupport.server.activeTokens().containsKey(token));
        assertEquals(deviceId, paths(ApiServer.PATH_UNREGIST_PUSH).get(0).params.get("deviceId"));
        TeltetoPreferenceManager prefs = TeltetoPreferenceManager.getInstance();
        assertNull(MyApplication._token);
        // Stored values are expected to be blanked to empty strings, not removed to null.
        assertEquals("", prefs.getUserToken());
        assertEquals("", prefs.getLoginID());
        assertEquals("", prefs.getLoginPasswd());
        assertFalse(prefs.getAutoLogin());
        assertFalse(prefs.getIsLogin());
        // The last check confirms the WebView was sent to the web logout page, so the site's
        // session ends as well as the app's.
        assertEquals(GlobalAppDefine.URL_WEB_LOGOUT, shadowOf((WebView) main.mWebview).getLastLoadedUrl());
    }

    @Test
    public void errorAnswerShowsItsMessage_failedRequestShowsNetworkPopup_loginKept() {
        MainActivity main = loggedInMain();
        String token = MyApplication._token;

        // Status 200 with a body whose resCode is 500: the HTTP call itself succeeds, but the
        // answer marks an error, and its resMsg is expected verbatim in the popup.
        StubServerSupport.server.setFailure(ApiServer.PATH_LOGOUT, 200,
                "{\"resCode\":500,\"resMsg\":\"Logout is not possible now.\"}");
        confirmLogout(main);
        assertTrue(StubServerSupport.waitFor(() -> "Logout is not possible now.".equals(popupText())));

        // A 503 with no body is a failed request, which shows the generic network-disconnect
        // message instead of any server text.
        StubServerSupport.server.setFailure(ApiServer.PATH_LOGOUT, 503, null);
        confirmLogout(main);
        assertTrue(StubServerSupport.waitFor(() ->
                main.getString(R.string.error_message_network_disconnect).equals(popupText())));

        // Neither failure may touch the login: the token and saved ID survive, and push
        // unregistering never starts.
        assertEquals(token, MyApplication._token);
        assertEquals("tester", TeltetoPreferenceManager.getInstance().getLoginID());
        assertTrue(paths(ApiServer.PATH_UNREGIST_PUSH).isEmpty());
    }

    /** The main screen after an ID/password login on the login screen. */
    private static MainActivity loggedInMain() {
        // A push id must exist before login, or the login would have nothing to register with the
        // stub server.
        TeltetoPreferenceManager.getInstance().setPushRegistID("fcm-token-1"); // Firebase's token
        TeltetoPreferenceManager.setIsFirstAppUsing(true); // no first-use marketing popup
        // The main screen is built first and stays alive; the login screen finishes itself on
        // success, which the wait below checks with isFinishing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.idEditText.setText("tester");
        login.pwEditText.setText("test1234");
        login.findViewById(R.id.button_login).performClick();
        // Registration happens after login completes, so the wait needs the login screen closing,
        // a registration request, and the server holding that request's device id.
        assertTrue(StubServerSupport.waitFor(() -> login.isFinishing() && !paths(ApiServer.PATH_REGIST_PUSH).isEmpty()
                && StubServerSupport.server.pushRegistration(paths(ApiServer.PATH_REGIST_PUSH).get(0).params.get("deviceId")) != null));
        // Any popup the login left open is closed before the test goes on.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        return main;
    }

    /** The page's logout link opens the logout popup; its OK is pressed. */
    private static void confirmLogout(MainActivity main) {
        // Calls the client the screen installed directly, as the WebView would when the page
        // follows its logout link.
        shadowOf(main.mWebview).getWebViewClient()
                .shouldOverrideUrlLoading(main.mWebview, "wooricoopkr://app?menu=logout");
        MaterialDialog popup = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Checking the message confirms the latest dialog is the logout popup and not some other
        // one.
        assertEquals(main.getString(R.string.string_logout_msg), popup.getContentView().getText().toString());
        popup.getActionButton(DialogAction.POSITIVE).performClick();
    }
}
