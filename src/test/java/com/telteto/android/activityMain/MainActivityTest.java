package com.telteto.android.activityMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telteto.android.MyApplication;
import com.telteto.android.R;
import com.telteto.android.StubServerSupport;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.utils.DateFormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import stubserver.ApiServer;

/** The main web screen (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensLogoutPageAndAnswersFirstUsePush() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(GlobalAppDefine.URL_WEB_LOGOUT, shadowOf(main.mWebview).getLastLoadedUrl());
        String expected = app.getString(R.string.string_push_cancel_app_first) + " "
                + DateFormatUtil.getCurrentDateFormatOriginal();
        assertNotNull(waitForDialog(expected));
        ApiServer.Received sent = received(ApiServer.PATH_REGIST_TERMS).get(0);
        assertEquals("N", sent.params.get("agreeYn"));
        assertEquals("MARKETING", sent.params.get("termsAlias"));
    }

    @Test
    public void autoLoginLoadsLoginUrlWithTokenAndFirstUsePushRunsOnce() {
        TeltetoPreferenceManager prefs = TeltetoPreferenceManager.getInstance();
        prefs.setAutoLogin(true);
        prefs.setUserToken("tok-42");
        prefs.setMarketingPush(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(GlobalAppDefine.URL_WEB_LOGIN + "?token=tok-42", shadowOf(main.mWebview).getLastLoadedUrl());
        assertNotNull(waitForDialog(app.getString(R.string.string_push_ok_app_first)));
        assertEquals("Y", received(ApiServer.PATH_REGIST_TERMS).get(0).params.get("agreeYn"));

        // not the first use any more: nothing is sent again
        Robolectric.buildActivity(MainActivity.class).setup();

        // first use again: a refusal from the server shows its own message
        prefs.setIsFirstAppUsing(false);
        StubServerSupport.server.setFailure(ApiServer.PATH_REGIST_TERMS, 200,
                "{\"resCode\":500,\"resMsg\":\"terms server busy\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(waitForDialog("terms server busy"));
        assertEquals(2, received(ApiServer.PATH_REGIST_TERMS).size());
    }

    @Test
    public void pushIntentLoadsLandingUrl() {
        Intent push = new Intent(app, MainActivity.class)
                .putExtra(GlobalAppDefine.PUSH_IS_PUSH, true)
                .putExtra(GlobalAppDefine.PUSH_LANDING_URL, "https://www.store.example/event/7");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        idle(2100);
        assertEquals("https://www.store.example/event/7", shadowOf(main.mWebview).getLastLoadedUrl());

        // a push tapped while the screen runs arrives as a new intent
        push.putExtra(GlobalAppDefine.PUSH_LANDING_URL, "https://www.store.example/event/8");
        main.onNewIntent(push);
        assertEquals("https://www.store.example/event/8", shadowOf(main.mWebview).getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughPopupPayPageHistoryThenExitsOnSecondPress() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView popup = openPopup(main);
        shadowOf(popup).pushEntryToHistory("https://www.store.example/popup/1");
        shadowOf(popup).pushEntryToHistory("https://www.store.example/popup/2");
        main.onBackPressed();
        assertEquals(1, shadowOf(popup).getGoBackInvocations());
        assertTrue(main.isWindowOpen());
        main.onBackPressed();
        assertFalse(main.isWindowOpen());

        shadowOf(main.mWebview).pushEntryToHistory(GlobalAppDefine.URL_WEB_MAIN);
        shadowOf(main.mWebview).pushEntryToHistory("https://pay.naver.com/order/1");
        main.onBackPressed();
        assertEquals(0, shadowOf(main.mWebview).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());

        shadowOf(main.mWebview).pushEntryToHistory("https://www.store.example/goods/1");
        main.onBackPressed();
        assertEquals(1, shadowOf(main.mWebview).getGoBackInvocations());
        assertFalse(main.isFinishing());

        shadowOf(main.mWebview).pushEntryToHistory(GlobalAppDefine.URL_WEB_MAIN);
        main.onBackPressed();
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2600); // the second press only counts within 2 s
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void previousPageButtonFollowsPageKindAndPullRefreshReloads() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewClient client = shadowOf(main.mWebview).getWebViewClient();

        pageFinished(main, client, GlobalAppDefine.URL_WEB_MAIN);
        assertEquals(View.GONE, main.prevButton.getVisibility());
        pageFinished(main, client, "https://pay.naver.com/order/1");
        assertEquals(View.GONE, main.prevButton.getVisibility());
        pageFinished(main, client, "https://pg.settlebank.co.kr/pay");
        assertEquals(View.VISIBLE, main.prevButton.getVisibility());
        assertTrue(rule(main, RelativeLayout.ALIGN_PARENT_TOP));
        pageFinished(main, client, "https://www.store.example/goods/1");
        assertEquals(View.VISIBLE, main.prevButton.getVisibility());
        assertTrue(rule(main, RelativeLayout.ALIGN_PARENT_BOTTOM));

        main.prevButton.performClick();
        assertEquals(1, shadowOf(main.mWebview).getGoBackInvocations());

        pull(main.swipeRefreshLayout);
        for (int i = 0; i < main.swipeRefreshLayout.getChildCount(); i++) {
            finishAnimation(main.swipeRefreshLayout.getChildAt(i));
        }
        assertEquals(1, shadowOf(main.mWebview).getReloadInvocations());
        assertTrue(main.swipeRefreshLayout.isRefreshing());
        client.onPageFinished(main.mWebview, "https://www.store.example/goods/1");
        assertFalse(main.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void pageErrorBlanksTheViewAndRetriesTheFailingUrl() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewClient client = shadowOf(main.mWebview).getWebViewClient();
        client.onReceivedError(main.mWebview, WebViewClient.ERROR_CONNECT, "refused", "https://www.store.example/goods/2");
        assertEquals("about:blank", shadowOf(main.mWebview).getLastLoadedUrl());
        MaterialDialog dialog = waitForDialog(app.getString(R.string.error_message_network_disconnect));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://www.store.example/goods/2", shadowOf(main.mWebview).getLastLoadedUrl());

        // inside an open popup the popup is blanked and retried
        WebView popup = openPopup(main);
        shadowOf(popup).getWebViewClient().onReceivedError(popup, WebViewClient.ERROR_CONNECT, "refused", "https://www.store.example/pop");
        assertEquals("about:blank", shadowOf(popup).getLastLoadedUrl());
        MaterialDialog second = waitForDialog(app.getString(R.string.error_message_network_disconnect));
        second.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://www.store.example/pop", shadowOf(popup).getLastLoadedUrl());
    }

    @Test
    public void downloadIsQueuedWithDateName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.mWebview).getDownloadListener().onDownloadStart("https://www.store.example/files/guide.pdf",
                "TestAgent", null, "application/pdf", 1000);

        // storage is asked for first; its grant starts the download, once
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
        ShadowActivity.PermissionsRequest storage = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(storage.requestedPermissions);
        main.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        String name = DateFormatUtil.getCurrentDateTimeFormat("MMdd") + "_guide.pdf";
        assertEquals(name, shadowOf(request).getTitle().toString());
        assertEquals("https://www.store.example/files/guide.pdf", shadowOf(request).getUri().toString());
        assertEquals("application/pdf", shadowOf(request).getMimeType().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/" + name));
        assertEquals(app.getString(R.string.string_download_start), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedContactReachesThePageEscaped() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        shadowOf(main.mWebview).getWebViewClient().shouldOverrideUrlLoading(main.mWebview, "wooricoopkr://app?menu=getContacts");
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, picker.getData());

        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "5")));
        assertEquals("javascript:setContactInfo('Kim \\u0027Ji\\u0027 Hoon', '010\\u002d1234\\u002d5678')",
                shadowOf(main.mWebview).getLastLoadedUrl());
    }

    @Test
    public void badgeChangeReachesThePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MyApplication) app).setPushCount(3);
        idle(100);
        assertEquals("javascript:setNotiInfo('3')", shadowOf(main.mWebview).getLastLoadedUrl());
    }

    /** The address book entry the picker returned. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"Kim 'Ji' Hoon", "010-1234-5678"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Plays the page asking for a new window, as the WebView does through the chrome client. */
    public static WebView openPopup(MainActivity main) {
        WebView.WebViewTransport transport = main.mWebview.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(main.mWebview).getWebChromeClient().onCreateWindow(main.mWebview, false, true, msg));
        assertNotNull(transport.getWebView());
        return transport.getWebView();
    }

    public static MaterialDialog waitForDialog(String text) {
        MaterialDialog[] found = new MaterialDialog[1];
        StubServerSupport.waitFor(() -> (found[0] = shownDialog(text)) != null);
        return found[0];
    }

    static MaterialDialog shownDialog(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView() != null
                    && ((MaterialDialog) d).getContentView().getText().toString().contains(text)) {
                return (MaterialDialog) d;
            }
        }
        return null;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<ApiServer.Received> received(String path) {
        StubServerSupport.waitFor(() -> !StubServerSupport.paths(path).isEmpty());
        return StubServerSupport.paths(path);
    }

    private static void pageFinished(MainActivity main, WebViewClient client, String url) {
        shadowOf(main.mWebview).pushEntryToHistory(url);
        client.onPageFinished(main.mWebview, url);
    }

    private static boolean rule(MainActivity main, int verb) {
        return ((RelativeLayout.LayoutParams) main.prevButton.getLayoutParams()).getRules()[verb] != 0;
    }

    /**
     * Plays the frames of a view's running animation to its end, as drawing does (Robolectric draws
     * no frames): the animation's listener and then the view's onAnimationEnd hear it.
     */
    public static void finishAnimation(View view) throws Exception {
        Animation anim = view.getAnimation();
        if (anim != null) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            anim.getTransformation(now, new Transformation());
            anim.getTransformation(now + 10_000, new Transformation());
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(view);
            idle(10);
        }
    }

    /** A finger pulling the page down well past the refresh distance. */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 810, 0));
    }
}
