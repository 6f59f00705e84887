/*
 * Runs IntroActivity under Robolectric against the stub API server for each path a start can take:
 * splash image, version check with its update and error popups, the offline popup, reuse and
 * fallback of a downloaded splash image, and auto-login with saved credentials. The @Before step
 * records the permission consent so every start goes past it. Popups are found through
 * ShadowDialog.getLatestDialog, so a test opening several hands the previous one to newDialog;
 * requests are read back through StubServerSupport.paths.
 */
package com.telteto.android;

import static com.telteto.android.StubServerSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telteto.android.activityMain.MainActivity;
import com.telteto.android.config.TeltetoPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stubserver.ApiServer;

/** The intro screen on a start after the permission consent (the consent itself: PermissionActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * The application context, for expected strings and drawables and the connectivity service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void consentGiven() {
        TeltetoPreferenceManager.getInstance().setAppPermission(true);
    }

    @Test
    public void startShowsSplashChecksVersionAndOpensMain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Runs the queued main-thread work so the splash image is set before comparing it with the
        // bundled intro drawable.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(bitmapOf(intro).sameAs(((BitmapDrawable) app.getDrawable(R.drawable.intro)).getBitmap()));

        Intent main = nextStarted(intro);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // The first version request carries the platform and the app version; the same 2.7.2 is
        // expected back as the stored new version.
        ApiServer.Received version = received(ApiServer.PATH_VERSION);
        assertEquals("android", version.params.get("type"));
        assertEquals("2.7.2", version.params.get("version"));
        assertEquals("2.7.2", TeltetoPreferenceManager.getInstance().getNewVersion());
    }

    @Test
    public void minorUpdateDialogCancelGoesOnAndOkOpensStore() {
        // With these two versions the test expects the optional update popup: cancel goes on to
        // MainActivity, OK opens the store.
        StubServerSupport.server.setVersions("2.8.0", "2.0.0");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        MaterialDialog dialog = newDialog(null);
        assertEquals(app.getString(R.string.update_msg), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(intro).getComponent().getClassName());

        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Passing the first dialog makes newDialog wait for the second start's popup instead of
        // returning the old one.
        newDialog(dialog).getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app's own package.
        assertEquals("market://details?id=com.telteto.android", store.getDataString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void majorUpdateCancelClosesTheApp() {
        // With both versions at 3.0.0, cancel finishes the intro and starts nothing.
        StubServerSupport.server.setVersions("3.0.0", "3.0.0");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        newDialog(null).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void updateWithoutPriorityCancelOnlyClosesTheDialog() {
        // An answer with resCode and version only: cancel closes the popup while the intro stays
        // open and starts nothing.
        StubServerSupport.server.setFailure(ApiServer.PATH_VERSION, 200, "{\"resCode\":200,\"version\":\"2.8.0\"}");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        MaterialDialog dialog = newDialog(null);
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing() || intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void versionAnswerErrorsShowPopupThenClose() {
        String network = app.getString(R.string.error_message_network_disconnect);
        Dialog last = null;
        // Each answer gives a popup whose OK closes the app: a resMsg is shown as sent, resCode
        // 500 without one gives the network text, a non-JSON body the version error text, and HTTP
        // 503 without a body the network text again.
        last = popupThenClose(200, "{\"resCode\":500,\"resMsg\":\"Server under maintenance\"}", "Server under maintenance", last);
        last = popupThenClose(200, "{\"resCode\":500}", network, last);
        last = popupThenClose(200, "<html>busy</html>", app.getString(R.string.version_error_msg), last);
        popupThenClose(503, null, network, last);
    }

    @Test
    public void withoutNetworkShowsPopupAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile and no Wi-Fi network info the device looks offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(app.getString(R.string.error_message_network_disconnect),
                newDialog(null).getContentView().getText().toString());
        // Two seconds of app time pass and still nothing starts, and no request under /gw/ reaches
        // the stub server.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(shadowOf(intro).getNextStartedActivity());
        for (ApiServer.Received r : StubServerSupport.server.requests()) {
            assertFalse(r.path, r.path.startsWith("/gw/"));
        }
    }

    @Test
    public void newSplashImageIsSavedAndShownNextStartWithFallbackWhenItsFileIsGone() {
        nextStarted(Robolectric.buildActivity(IntroActivity.class).setup().get());
        // The download runs off the main thread, so the test waits until a splash path is stored.
        assertTrue(StubServerSupport.waitFor(() -> !TeltetoPreferenceManager.getSplashImagePath().isEmpty()));
        File saved = new File(TeltetoPreferenceManager.getSplashImagePath());
        assertTrue(saved.isFile());
        assertEquals(StubServerSupport.server.splashUrl(), TeltetoPreferenceManager.getSplashUrl());

        IntroActivity second = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 32 by 48 pixels is the size of the stub server's splash image, so the second start shows
        // the saved file.
        assertEquals(32, bitmapOf(second).getWidth());
        assertEquals(48, bitmapOf(second).getHeight());
        nextStarted(second);
        // The same URL is not fetched again.
        assertEquals(1, count("GET", "/images/intro_splash_1.png"));

        // With the saved file gone, the third start falls back to the bundled intro drawable.
        assertTrue(saved.delete());
        IntroActivity third = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(bitmapOf(third).sameAs(((BitmapDrawable) app.getDrawable(R.drawable.intro)).getBitmap()));
    }

    @Test
    public void autoLoginWithSavedIdPasswordOpensMainWithTokenAndAFailedOneGoesOnLoggedOut() {
        TeltetoPreferenceManager prefs = TeltetoPreferenceManager.getInstance();
        // Saves a native login for tester with user number 1001; the start logs in with the saved
        // id and password.
        prefs.setSaveLoginInfo("LOGIN_TYPE_NATIVE", "tester", "test1234", true, true, 1001);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        ApiServer.Received login = received(ApiServer.PATH_LOGIN);
        assertEquals("tester", login.params.get("id"));
        assertEquals("test1234", login.params.get("passwd"));
        assertNotNull(MyApplication._token);
        // The token the stub server issued belongs to user 1001 and is kept both in
        // MyApplication._token and in the preferences.
        assertEquals(Integer.valueOf(1001), StubServerSupport.server.activeTokens().get(MyApplication._token));
        assertEquals(MyApplication._token, prefs.getUserToken());
        assertTrue(prefs.getAutoLogin());
        assertEquals("tester", prefs.getLoginID());

        // The password was changed on the server since it was saved.
        prefs.setSaveLoginInfo("LOGIN_TYPE_NATIVE", "tester", "old-password", true, true, 1001);
        // A refused login still opens MainActivity, but auto-login, the login flag, the saved id,
        // password and token are all cleared.
        IntroActivity next = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(next).getComponent().getClassName());
        assertFalse(prefs.getAutoLogin());
        assertFalse(prefs.getIsLogin());
        assertEquals("", prefs.getLoginID());
        assertEquals("", prefs.getLoginPasswd());
        assertEquals("", prefs.getUserToken());
    }

    /** One start whose version check gets this answer: a popup with this text whose OK closes the app. */
    private Dialog popupThenClose(int status, String body, String text, Dialog previous) {
        StubServerSupport.server.setFailure(ApiServer.PATH_VERSION, status, body);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        MaterialDialog popup = newDialog(previous);
        assertEquals(text, popup.getContentView().getText().toString());
        assertFalse(intro.isFinishing());
        popup.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
        return popup;
    }

    private static MaterialDialog newDialog(Dialog previous) {
        // Waits for a showing dialog other than previous; getLatestDialog alone could still return
        // the dialog of an earlier start.
        assertTrue(StubServerSupport.waitFor(() -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static Bitmap bitmapOf(IntroActivity intro) {
        // splashView's drawable is expected to be a BitmapDrawable; anything else fails the cast.
        return ((BitmapDrawable) intro.splashView.getDrawable()).getBitmap();
    }

    private static ApiServer.Received received(String path) {
        List<ApiServer.Received> list = StubServerSupport.paths(path);
        if (list.isEmpty()) {
            throw new AssertionError("no request to " + path);
        }
        // The first request to that path, when several starts sent one.
        return list.get(0);
    }

    private static long count(String method, String path) {
        // Counts requests to the path with the given HTTP method, so the splash GET is counted
        // alone.
        return StubServerSupport.paths(path).stream().filter(r -> r.method.equals(method)).count();
    }
}
