/*
 * Tests JoinActivity, the web view screen that hosts the sign-up pages. It is built from
 * getLocalIntent for each join type, and its WebViewClient is fed the URLs and errors a page would
 * produce. App-scheme links are passed to shouldOverrideUrlLoading, and the activities they start
 * are read from the shadow. One test hands such an intent to a running MainActivity through
 * newIntent, where the SNS login reaches the stub server. join, client and lastUrl are the shared
 * helpers for building the screen, reaching its client and reading the last URL it loaded.
 */
package com.telteto.android.activityMain;

import static com.telteto.android.StubServerSupport.paths;
import static com.telteto.android.StubServerSupport.popupText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telteto.android.R;
import com.telteto.android.StubServerSupport;
import com.telteto.android.activityLogin.LoginActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.dto.eJoinType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/** The sign-up pages in JoinActivity. */
@RunWith(RobolectricTestRunner.class)
public class JoinActivityTest {

    @Test
    public void eachJoinTypeLoadsItsPageWithItsTitle() {
        Context app = RuntimeEnvironment.getApplication();
        // The plain sign-up page gets the sourceIsApp=Y query.
        JoinActivity signUp = join(JoinActivity.getLocalIntent(app, eJoinType.SIGN_UP));
        assertEquals(GlobalAppDefine.URL_WEB_SIGN_UP + "?sourceIsApp=Y", lastUrl(signUp));
        assertEquals("회원가입", ((TextView) signUp.findViewById(R.id.text_title)).getText().toString());

        // The extra argument given with the Apple type appears in the page URL as refreshToken.
        JoinActivity apple = join(JoinActivity.getLocalIntent(app, eJoinType.APPLE_SING_UP, "apple-token-new"));
        assertEquals(GlobalAppDefine.URL_WEB_SIGN_UP_APPLE + "?refreshToken=apple-token-new", lastUrl(apple));
        assertEquals("회원가입", ((TextView) apple.findViewById(R.id.text_title)).getText().toString());

        // Member conversion loads its URL with no query and shows a title of its own.
        JoinActivity conversion = join(JoinActivity.getLocalIntent(app, eJoinType.MEMBER_CONVERSION));
        assertEquals(GlobalAppDefine.URL_WEB_MEMBER_CONVERSION, lastUrl(conversion));
        assertEquals("일반회원 전환", ((TextView) conversion.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void loginLinkOpensLoginAndCloses_homeOpensMain() {
        JoinActivity join = join(JoinActivity.getLocalIntent(RuntimeEnvironment.getApplication(), eJoinType.SIGN_UP));
        // The home button starts MainActivity with EXTRA_IS_HOME_LOAD set to true.
        join.findViewById(R.id.imagebutton_home).performClick();
        Intent home = shadowOf(join).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(MainActivity.EXTRA_IS_HOME_LOAD, false));

        // The login link returns true, so the page does not load it; its nextUrl goes to
        // LoginActivity as GET_NEW_INTENT_URL, and the join screen finishes.
        assertTrue(client(join).shouldOverrideUrlLoading(join.mWebview, "wooricoopkr://app?menu=login&nextUrl=/myPage"));
        Intent login = shadowOf(join).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("/myPage", login.getStringExtra("GET_NEW_INTENT_URL"));
        assertTrue(join.isFinishing());
    }

    @Test
    public void tokenFromThePageLogsInOnTheMainScreen_noTokenShowsPopup() {
        TeltetoPreferenceManager.setIsFirstAppUsing(true); // no first-use marketing popup
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        JoinActivity join = join(JoinActivity.getLocalIntent(RuntimeEnvironment.getApplication(), eJoinType.APPLE_SING_UP, "apple-token-1001"));
        // The joinResult link with refresh_token makes the join screen start MainActivity, and the
        // login itself happens on the main screen.
        client(join).shouldOverrideUrlLoading(join.mWebview, "wooricoopkr://app?menu=joinResult&refresh_token=apple-token-1001");
        Intent toMain = shadowOf(join).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // MainActivity is single-top: the running one gets the intent and does the Apple login.
        main.newIntent(toMain);
        // The SNS login answer arrives through the looper, so the wait runs until the main web
        // view loads the login URL with a token.
        assertTrue(StubServerSupport.waitFor(() -> lastUrl(main.get()).startsWith(GlobalAppDefine.URL_WEB_LOGIN + "?token=")));
        ApiServer.Received sent = paths(ApiServer.PATH_LOGIN_SNS).get(0);
        assertEquals("apple", sent.params.get("socialName"));
        assertEquals("apple-token-1001", sent.params.get("socialToken"));
        // The server issued the token, so the expected URL is built from its active token, and the
        // stored SNS name is apple.
        String token = StubServerSupport.server.activeTokens().keySet().iterator().next();
        assertEquals(GlobalAppDefine.URL_WEB_LOGIN + "?token=" + token, lastUrl(main.get()));
        assertEquals("apple", TeltetoPreferenceManager.getInstance().getLoginSNSName());

        // A result page without a token: the main screen shows the network popup, sends nothing.
        client(join).shouldOverrideUrlLoading(join.mWebview, "wooricoopkr://app?menu=joinResult");
        // The popup is already showing when newIntent returns, with no looper wait, and the SNS
        // path still has only its one earlier request.
        main.newIntent(shadowOf(join).getNextStartedActivity());
        assertEquals(main.get().getString(R.string.error_message_network_disconnect), popupText());
        assertEquals(1, paths(ApiServer.PATH_LOGIN_SNS).size());
    }

    @Test
    public void backGoesBackInHistoryExceptOnCompletePage_pageErrorOffersRetry() {
        ActivityController<JoinActivity> controller = Robolectric.buildActivity(JoinActivity.class,
                JoinActivity.getLocalIntent(RuntimeEnvironment.getApplication(), eJoinType.SIGN_UP)).setup();
        JoinActivity join = controller.get();
        String first = lastUrl(join);
        // The pages the user goes through are the web view's history.
        shadowOf(join.mWebview).pushEntryToHistory(first);
        shadowOf(join.mWebview).pushEntryToHistory(GlobalAppDefine.WEB_ADDRESS + "/join/terms");
        // With history in place, back goes back one page to the first URL and keeps the screen
        // open.
        join.onBackPressed();
        assertEquals(first, join.mWebview.getUrl());
        assertFalse(join.isFinishing());

        // Once the sign-up complete page is current, back finishes the screen instead of going
        // back.
        shadowOf(join.mWebview).pushEntryToHistory(GlobalAppDefine.URL_WEB_SIGN_UP_COMPLETE);
        join.onBackPressed();
        assertTrue(join.isFinishing());

        JoinActivity other = join(JoinActivity.getLocalIntent(RuntimeEnvironment.getApplication(), eJoinType.SIGN_UP));
        String failing = lastUrl(other);
        // A page error loads about:blank and shows the network popup; its positive button reloads
        // the failing URL and closes the popup.
        client(other).onReceivedError(other.mWebview, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", failing);
        assertEquals("about:blank", lastUrl(other));
        assertEquals(other.getString(R.string.error_message_network_disconnect), popupText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(failing, lastUrl(other));
        assertNull(popupText());
    }

    private static JoinActivity join(Intent intent) {
        return Robolectric.buildActivity(JoinActivity.class, intent).setup().get();
    }

    private static WebViewClient client(JoinActivity join) {
        return shadowOf(join.mWebview).getWebViewClient();
    }

    /**
     * Takes BaseWebActivity, so the same helper also reads MainActivity's web view in the token
     * test.
     */
    private static String lastUrl(com.telteto.android.base.BaseWebActivity activity) {
        return shadowOf((WebView) activity.mWebview).getLastLoadedUrl();
    }
}
