/*
 * Drives LoginActivity's SNS buttons under Robolectric, answers each provider's login callback
 * directly, and checks what reaches the stub server's SNS login path and what the screen does
 * next. A token from Kakao, Naver or the Apple dialog leads to a socialLogin request. A success
 * finishes the activity with RESULT_OK and stores the SNS login in TeltetoPreferenceManager.
 * Cancels, provider errors and a 407 for an unknown Apple account leave the screen open. Results
 * arrive asynchronously, so the tests wait with StubServerSupport.waitFor or settle before
 * asserting.
 */
package com.telteto.android.snsLogin;

import static com.telteto.android.StubServerSupport.paths;
import static com.telteto.android.StubServerSupport.popupText;
import static com.telteto.android.activityLogin.LoginActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.kakao.auth.Session;
import com.nhn.android.naverlogin.OAuthLogin;
import com.telteto.android.MyApplication;
import com.telteto.android.R;
import com.telteto.android.SnsAppleLoginDialogActivity;
import com.telteto.android.StubServerSupport;
import com.telteto.android.activityLogin.LoginActivity;
import com.telteto.android.activityMain.JoinActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.dto.eJoinType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/** SNS login from LoginActivity through SNSLoginManager to /gw/auth/socialLogin.do. */
@RunWith(RobolectricTestRunner.class)
public class SnsLoginTest {

    @Test
    public void kakaoTokenLogsInAndSavesSnsLogin() {
        // setup() runs the activity through create, start and resume, so its buttons respond to
        // the click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.relative_login_kakao).performClick();
        // Hands the pending Kakao login a token, as the SDK's session callback would; the manager
        // then sends it to the server.
        Session.getCurrentSession().answerToken("kakao-token-1001");

        // The login round trip is asynchronous, so the test waits for the activity to finish
        // before reading any result.
        assertTrue(StubServerSupport.waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Index 0 is the one SNS login this test caused; the provider name and the token are
        // forwarded unchanged.
        ApiServer.Received sent = paths(ApiServer.PATH_LOGIN_SNS).get(0);
        assertEquals("kakao", sent.params.get("socialName"));
        assertEquals("kakao-token-1001", sent.params.get("socialToken"));
        TeltetoPreferenceManager prefs = TeltetoPreferenceManager.getInstance();
        // A successful SNS login is kept for auto login: the type, the provider, the token and the
        // user number 1001 the server answered with.
        assertEquals("LOGIN_TYPE_SNS", prefs.getLoginType());
        assertEquals("kakao", prefs.getLoginSNSName());
        assertEquals("kakao-token-1001", prefs.getLoginSNSToken());
        assertTrue(prefs.getAutoLogin());
        assertEquals(1001, (int) prefs.getUserNo());
        // The one session the stub server issued must be the one now held in MyApplication._token.
        assertEquals(StubServerSupport.server.activeTokens().keySet().iterator().next(), MyApplication._token);
    }

    @Test
    public void naverTokenLogsIn_cancelsDoNothing_errorsShowNetworkPopup() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String networkError = login.getString(R.string.error_message_network_disconnect);

        // The first three answers are cancels or a consent refusal, and none of them may show a
        // popup or reach the server.
        login.findViewById(R.id.relative_login_kakao).performClick();
        Session.getCurrentSession().answerCancel();
        login.findViewById(R.id.relative_login_naver).performClick();
        OAuthLogin.getInstance().answerCancel();
        login.findViewById(R.id.relative_login_naver).performClick();
        OAuthLogin.getInstance().answerError("access_denied", "consent refused");
        // settle() lets queued work run, so a late popup would still fail the null check.
        settle();
        assertNull(popupText());

        login.findViewById(R.id.relative_login_kakao).performClick();
        // A Kakao error and a Naver server_error both end in the network-disconnect popup, unlike
        // the access_denied refusal above.
        Session.getCurrentSession().answerError("auth failed");
        assertEquals(networkError, popupText());
        login.findViewById(R.id.relative_login_naver).performClick();
        OAuthLogin.getInstance().answerError("server_error", "down");
        assertEquals(networkError, popupText());
        settle();
        // Across the five failed or cancelled attempts, no request under /gw/auth/ was made and
        // the screen stayed open.
        assertTrue(StubServerSupport.server.requests().stream().noneMatch(r -> r.path.startsWith("/gw/auth/")));
        assertFalse(login.isFinishing());

        login.findViewById(R.id.relative_login_naver).performClick();
        OAuthLogin.getInstance().answerSuccess("naver-token-1002");
        assertTrue(StubServerSupport.waitFor(login::isFinishing));
        // get(0) is this success because none of the earlier attempts posted to the SNS login
        // path.
        assertEquals("naver", paths(ApiServer.PATH_LOGIN_SNS).get(0).params.get("socialName"));
        assertEquals(1002, (int) TeltetoPreferenceManager.getInstance().getUserNo());
    }

    @Test
    public void appleDialogRefreshTokenLogsIn_unknownAccountOpensAppleSignUp_backCancels() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();

        // Back on the Apple dialog cancels: nothing is sent.
        Intent dialogIntent = startApple(login);
        SnsAppleLoginDialogActivity cancelled = Robolectric.buildActivity(SnsAppleLoginDialogActivity.class, dialogIntent).setup().get();
        // Back finishes the dialog; receiveResult then hands its result code and intent to
        // LoginActivity, as the platform would deliver them.
        cancelled.onBackPressed();
        assertTrue(cancelled.isFinishing());
        shadowOf(login).receiveResult(dialogIntent, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        settle();
        // The cancel neither posted a login nor raised a popup.
        assertTrue(paths(ApiServer.PATH_LOGIN_SNS).isEmpty());
        assertNull(popupText());

        // An Apple account with no member yet: 407 opens the Apple sign-up page with its token.
        returnAppleToken(login, "apple-token-new");
        // The 407 answer arrives asynchronously, so peek waits without taking the intent. The next
        // line takes it out of the queue, so the following startApple gets the Apple dialog intent
        // and not JoinActivity.
        assertTrue(StubServerSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent join = shadowOf(login).getNextStartedActivity();
        assertEquals(JoinActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(eJoinType.APPLE_SING_UP, join.getSerializableExtra("JOIN_TYPE"));
        // The sign-up screen receives the refresh token that failed to log in, so it can register
        // that Apple account.
        assertEquals("apple-token-new", join.getStringExtra("JOIN_REFRESH_TOKEN"));
        assertFalse(login.isFinishing());
        // No session token was stored, because the 407 logged nobody in.
        assertNull(MyApplication._token);

        returnAppleToken(login, "apple-token-1001");
        assertTrue(StubServerSupport.waitFor(login::isFinishing));
        // The index is 1 because the 407 attempt was the first request to that path.
        assertEquals("apple", paths(ApiServer.PATH_LOGIN_SNS).get(1).params.get("socialName"));
        assertEquals("apple", TeltetoPreferenceManager.getInstance().getLoginSNSName());
    }

    @Test
    public void googleAndFacebookWithoutTheirServicesEndInTheFailurePopup() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String networkError = login.getString(R.string.error_message_network_disconnect);

        // Google: the sign-in screen is started; with no Google account service on this machine
        // it returns without an account, which the manager reports as a failure.
        login.findViewById(R.id.relative_login_google).performClick();
        // The Google button starts a sign-in activity; its intent is taken so a result can be fed
        // back for it.
        Intent google = shadowOf(login).getNextStartedActivity();
        assertNotNull(google);
        // RESULT_OK with no data carries no account, which the manager reports as a failure; the
        // popup shows up asynchronously, hence the wait.
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, null);
        assertTrue(StubServerSupport.waitFor(() -> networkError.equals(popupText())));

        // Facebook (no button on this screen; the SNS login is started the way the screen does):
        // a cancel does nothing, a return without a login result is a failure.
        login.requestSNSLogin(SNSAuthType.SNS_FACEBOOK);
        Intent facebook = shadowOf(login).getNextStartedActivity();
        assertNotNull(facebook);
        // Dismisses every dialog shown so far, so the popup checks below start from no open
        // dialog.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        // A cancelled Facebook result is ignored and shows no popup.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertNull(popupText());
        login.requestSNSLogin(SNSAuthType.SNS_FACEBOOK);
        facebook = shadowOf(login).getNextStartedActivity();
        // RESULT_OK without a login result counts as a failure and shows the network popup.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, null);
        assertEquals(networkError, popupText());

        settle();
        // Neither Google nor Facebook reached the SNS login path, and the screen stays open.
        assertTrue(paths(ApiServer.PATH_LOGIN_SNS).isEmpty());
        assertFalse(login.isFinishing());
    }

    /** Clicks the Apple button and checks the dialog it starts. */
    private static Intent startApple(LoginActivity login) {
        // Clicking Apple must start SnsAppleLoginDialogActivity; the returned intent is used later
        // to deliver that dialog's result.
        login.findViewById(R.id.relative_login_apple).performClick();
        Intent dialogIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(SnsAppleLoginDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        return dialogIntent;
    }

    /** The Apple dialog loads the Apple login page, whose end hands the refresh token over. */
    private static void returnAppleToken(LoginActivity login, String token) {
        Intent dialogIntent = startApple(login);
        SnsAppleLoginDialogActivity dialog = Robolectric.buildActivity(SnsAppleLoginDialogActivity.class, dialogIntent).setup().get();
        // The dialog's WebView must have loaded the Apple login page first.
        assertEquals(GlobalAppDefine.URL_WEB_APPLE_LOGIN, shadowOf((WebView) dialog.mWebView).getLastLoadedUrl());
        // Plays the page's final redirect to the app's own scheme. The WebViewClient catches it,
        // reads refresh_token and closes the dialog with RESULT_OK.
        shadowOf(dialog.mWebView).getWebViewClient().shouldOverrideUrlLoading(dialog.mWebView,
                "wooricoopkr://app?menu=applelogin&refresh_token=" + token);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The dialog's result, carrying the token, goes to LoginActivity, which then starts the
        // SNS login.
        shadowOf(login).receiveResult(dialogIntent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
    }
}
