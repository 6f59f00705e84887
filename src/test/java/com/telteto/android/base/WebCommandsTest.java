/*
 * Exercises how BaseWebActivity screens handle what their WebView hands them: custom-scheme
 * commands, outside links, popup windows, JavaScript dialogs, page permission requests and the SMS
 * code broadcast. Most tests feed a URL through command, which calls the installed WebViewClient's
 * shouldOverrideUrlLoading as the WebView would. They then read the screen's next started intent,
 * or the WebView's last loaded URL, from Robolectric shadows. Permission prompts go through
 * TedPermission's screen, which answerPermission builds and answers. Popup windows, dialog lookup
 * and looper idling come from MainActivityTest's helpers. The Robolectric application is shared by
 * the helpers, which read intents started through it and set its granted permissions.
 */
package com.telteto.android.base;

import static com.telteto.android.activityMain.MainActivityTest.finishAnimation;
import static com.telteto.android.activityMain.MainActivityTest.idle;
import static com.telteto.android.activityMain.MainActivityTest.openPopup;
import static com.telteto.android.activityMain.MainActivityTest.waitForDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.telteto.android.MyApplication;
import com.telteto.android.R;
import com.telteto.android.activityLogin.LoginActivity;
import com.telteto.android.activityMain.JoinActivity;
import com.telteto.android.activityMain.MainActivity;
import com.telteto.android.activityPushBox.PushBoxActivity;
import com.telteto.android.activitySetting.SettingActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.dto.eJoinType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The web page's commands and links, popup windows, JS dialogs, permission prompts, SMS code. */
@RunWith(RobolectricTestRunner.class)
public class WebCommandsTest {

    /**
     * The runner's application; its shadow records activities started with the application
     * context, such as TedPermission's screen, and holds the permissions tests grant.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginCommandOpensLoginAndItsResultLoadsNextUrl() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // nextUrl arrives percent-encoded in the command; the login intent must carry it decoded.
        assertTrue(command(main, "wooricoopkr://app?menu=login&nextUrl=https%3A%2F%2Fwww.store.example%2Fmy"));

        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The request code the screen uses for login; receiveResult below answers with the same
        // intent so the screen's result handling matches it.
        assertEquals(32769, login.requestCode);
        assertEquals("https://www.store.example/my", login.intent.getStringExtra("GET_NEW_INTENT_URL"));
        // A login result carrying EXECUTE_INTENT_NEXT_URL is expected to make the main screen load
        // that URL in its WebView.
        shadowOf(main).receiveResult(login.intent, 36865,
                new Intent().putExtra("EXECUTE_INTENT_NEXT_URL", "https://www.store.example/my"));
        assertEquals("https://www.store.example/my", shadowOf(main.mWebview).getLastLoadedUrl());
    }

    @Test
    public void menuCommandsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(command(main, "wooricoopkr://app?menu=logout"));
        // The logout command opens only its popup; no activity is started.
        assertNotNull(waitForDialog(app.getString(R.string.string_logout_msg)));

        assertTrue(command(main, "wooricoopkr://app?menu=setting"));
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertTrue(command(main, "wooricoopkr://app?menu=pushbox"));
        ShadowActivity.IntentForResult box = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PushBoxActivity.class.getName(), box.intent.getComponent().getClassName());
        assertEquals(32770, box.requestCode);
        // The push box's result carries EXECUTE_INTENT_PUSHBOX_URL, which the main screen loads
        // just as it does a login's next URL.
        shadowOf(main).receiveResult(box.intent, 36866,
                new Intent().putExtra("EXECUTE_INTENT_PUSHBOX_URL", "https://www.store.example/event/3"));
        assertEquals("https://www.store.example/event/3", shadowOf(main.mWebview).getLastLoadedUrl());

        ((MyApplication) app).pushCount = 4;
        // getNotiInfo answers the page by loading a javascript URL with the application's push
        // count, here 4 giving setNotiInfo('4'); the load shows only after the main looper runs,
        // hence idle.
        assertTrue(command(main, "wooricoopkr://app?menu=getNotiInfo"));
        idle(10);
        assertEquals("javascript:setNotiInfo('4')", shadowOf(main.mWebview).getLastLoadedUrl());

        assertTrue(command(main, "wooricoopkr://app?menu=memberConversion"));
        assertEquals(eJoinType.MEMBER_CONVERSION, shadowOf(main).getNextStartedActivity().getSerializableExtra("JOIN_TYPE"));
        // A sign-up page URL, matched by its URL_WEB_SIGN_UP prefix even with a query, opens the
        // join screen like memberConversion but with JOIN_TYPE SIGN_UP.
        assertTrue(command(main, GlobalAppDefine.URL_WEB_SIGN_UP + "?code=1"));
        assertEquals(eJoinType.SIGN_UP, shadowOf(main).getNextStartedActivity().getSerializableExtra("JOIN_TYPE"));

        // nextUrl here is a site path; the screen restarts MainActivity, and delivering that
        // intent to onNewIntent loads WEB_ADDRESS followed by the path.
        assertTrue(command(main, "wooricoopkr://app?menu=memberConversionComplete&nextUrl=/myPage/main"));
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        main.onNewIntent(back);
        assertEquals(GlobalAppDefine.WEB_ADDRESS + "/myPage/main", shadowOf(main.mWebview).getLastLoadedUrl());

        // a command on the web's own scheme only; an ordinary page loads in place
        shadowOf(main).clearNextStartedActivities();
        // The client returns true yet loads the page itself, so a menu parameter on an https URL
        // is not taken as a command.
        assertTrue(command(main, "https://www.store.example/goods?menu=setting"));
        assertEquals("https://www.store.example/goods?menu=setting", shadowOf(main.mWebview).getLastLoadedUrl());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void appleLoginAndJoinResultHandTheRefreshTokenOn() {
        // Setup may start activities of its own; clearing the queue leaves only what each command
        // starts.
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class,
                JoinActivity.getLocalIntent(app, eJoinType.SIGN_UP)).setup().get();
        shadowOf(join).clearNextStartedActivities();
        // Both menus are expected to hand their refresh_token to MainActivity the same way,
        // flagged as an Apple login.
        for (String menu : new String[] {"applelogin", "joinResult"}) {
            assertTrue(command(join, "wooricoopkr://app?menu=" + menu + "&refresh_token=rt-" + menu));
            Intent next = shadowOf(join).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra(MainActivity.EXTRA_IS_APPLE_LOGIN, false));
            assertEquals("rt-" + menu, next.getStringExtra(MainActivity.EXTRA_APPLE_LOGIN_REFRESH_TOKEN));
        }
    }

    @Test
    public void linksGoToTheirApps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(command(main, "sms:01012345678"));
        assertIntent(main, Intent.ACTION_SENDTO, "sms:01012345678");
        assertTrue(command(main, "mailto:help@store.example"));
        assertIntent(main, Intent.ACTION_SENDTO, "mailto:help@store.example");
        assertTrue(command(main, "https://www.store.example/guide.pdf"));
        assertEquals("application/pdf", assertIntent(main, Intent.ACTION_VIEW, "https://www.store.example/guide.pdf").getType());
        assertTrue(command(main, "https://www.store.example/notice?target=blank"));
        assertIntent(main, Intent.ACTION_VIEW, "https://www.store.example/notice?target=blank");
        assertTrue(command(main, "https://play.google.com/store/apps/details?id=com.example.shop"));
        assertIntent(main, Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=com.example.shop");
        assertTrue(command(main, "intent://pay/start#Intent;scheme=shoppay;package=com.example.shop;end"));
        assertIntent(main, Intent.ACTION_VIEW, "shoppay://pay/start");

        // the app is not installed: its store page opens (no PDF viewer either)
        shadowOf(app).checkActivities(true);
        assertTrue(command(main, "mailto:help@store.example"));
        // A mailto link with no mail app shows the no-app toast instead of starting anything.
        assertEquals("이 링크를 열 수 있는 앱이 없습니다.", ShadowToast.getTextOfLatestToast());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.shop"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        // Only the store app's details page for the package resolves, so an intent link whose app
        // is missing falls back to that page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, info);
        assertTrue(command(main, "intent://pay/start#Intent;scheme=shoppay;package=com.example.shop;end"));
        assertIntent(main, Intent.ACTION_VIEW, "market://details?id=com.example.shop");
        // An intent with a package but no scheme falls back to the same store page.
        assertTrue(command(main, "intent:#Intent;package=com.example.shop;end"));
        assertIntent(main, Intent.ACTION_VIEW, "market://details?id=com.example.shop");

        // no PDF viewer: the browser opens it
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // A browser that takes ACTION_VIEW on https with CATEGORY_DEFAULT makes the PDF link
        // resolvable without a viewer.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertTrue(command(main, "https://www.store.example/guide.pdf"));
        // Without a PDF viewer the link opens as a plain view of the URL, with no application/pdf
        // type.
        assertNull(assertIntent(main, Intent.ACTION_VIEW, "https://www.store.example/guide.pdf").getType());
    }

    @Test
    public void pagesReachNoLocalFilesAndAResentFormIsAnsweredOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebSettings ws = main.mWebview.getSettings();
        assertFalse(ws.getAllowFileAccessFromFileURLs() || ws.getAllowUniversalAccessFromFileURLs());

        // answers[0] counts the dontResend message and answers[1] the resend message, in
        // onFormResubmission's argument order.
        int[] answers = new int[2];
        Handler page = new Handler(Looper.getMainLooper());
        // Each Message runs its callback when sent on the main looper, so idle makes the answer
        // visible; expecting {0, 1} means the form is resent once and dontResend is never sent.
        shadowOf(main.mWebview).getWebViewClient().onFormResubmission(main.mWebview,
                Message.obtain(page, () -> answers[0]++), Message.obtain(page, () -> answers[1]++));
        idle(10);
        assertArrayEquals(new int[] {0, 1}, answers);
    }

    @Test
    public void telDialsAfterThePhonePermission() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(command(main, "tel:0212345678"));
        // Refusing the phone permission shows the refusal toast and starts no dialer.
        answerPermission(false, Manifest.permission.CALL_PHONE);
        assertEquals("전화 권한이 승인되지 않아 전화 기능을 사용 할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        assertTrue(command(main, "tel:0212345678"));
        answerPermission(true, Manifest.permission.CALL_PHONE);
        assertIntent(main, Intent.ACTION_DIAL, "tel:0212345678");
        // The permission is now held, so the second number dials at once without a TedPermission
        // screen to answer.
        assertTrue(command(main, "tel:0298765432"));
        assertIntent(main, Intent.ACTION_DIAL, "tel:0298765432");
    }

    @Test
    public void contactsCommandAsksForTheContactsPermission() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(command(main, "wooricoopkr://app?menu=getContacts"));
        answerPermission(true, Manifest.permission.READ_CONTACTS);
        // With the contacts permission granted, the command starts an ACTION_PICK activity.
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void popupOpensWithTitleAndClosesByButtonOrPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView popup = openPopup(main);
        // The popup WebView becomes mWindow and is added to browserLayout, while adChildLayout is
        // made visible to frame it.
        assertTrue(main.mWindow == popup && popup.getParent() == main.browserLayout);
        assertEquals(View.VISIBLE, main.adChildLayout.getVisibility());
        shadowOf(popup).getWebChromeClient().onReceivedTitle(popup, "Coupon");
        assertEquals("Coupon", main.titleText.getText().toString());

        // Closing marks the window closed at once, but mWindow is only released when the slide-out
        // animation ends.
        main.closeButton.performClick();
        assertFalse(main.isWindowOpen());
        assertTrue(main.mWindow == popup); // stays until the slide-out ends
        finishAnimation(main.adChildLayout);
        assertNull(main.mWindow);
        assertEquals(View.INVISIBLE, main.adChildLayout.getVisibility());
        assertEquals("", main.titleText.getText().toString());

        WebView second = openPopup(main);
        // Opening a third popup while the second is up destroys the second, so at most one popup
        // window is kept.
        WebView third = openPopup(main);
        assertTrue(shadowOf(second).wasDestroyCalled());
        // The page closing its own window takes the same path as the close button.
        shadowOf(third).getWebChromeClient().onCloseWindow(third);
        finishAnimation(main.adChildLayout);
        assertNull(main.mWindow);
        assertEquals(View.INVISIBLE, main.adChildLayout.getVisibility());
    }

    @Test
    public void jsDialogsAnswerThroughTheAppsDialogs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebChromeClient chrome = shadowOf(main.mWebview).getWebChromeClient();

        // Each JsResult gets a no-op receiver; getResult reports whether the app confirmed or
        // cancelled it.
        JsResult alert = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(main.mWebview, "https://www.store.example", "Saved", alert));
        waitForDialog("Saved").getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(alert.getResult());

        JsResult no = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(main.mWebview, "https://www.store.example", "Delete?", no));
        waitForDialog("Delete?").getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(no.getResult());
        JsResult yes = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(main.mWebview, "https://www.store.example", "Really delete?", yes));
        waitForDialog("Really delete?").getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(yes.getResult());

        JsPromptResult prompt = new JsPromptResult(r -> { });
        assertTrue(chrome.onJsPrompt(main.mWebview, "https://www.store.example", "Name?", "guest", prompt));
        // A prompt is answered at once with the page's default value rather than through a dialog.
        assertEquals("guest", prompt.getStringResult());

        // a closing screen shows no dialog but still answers the page
        main.finish();
        JsResult late = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(main.mWebview, "https://www.store.example", "Bye", late));
        assertTrue(late.getResult());
        late = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(main.mWebview, "https://www.store.example", "Bye?", late));
        assertTrue(shadowOf(late).wasCancelled());
    }

    @Test
    public void pagePermissionPromptsAreAnswered() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebChromeClient chrome = shadowOf(main.mWebview).getWebChromeClient();

        Request camera = new Request();
        chrome.onPermissionRequest(camera);
        // The dialog is found by text containing the page's origin; OK grants every resource the
        // page asked for.
        waitForDialog("https://www.store.example 에서").getActionButton(DialogAction.POSITIVE).performClick();
        assertArrayEquals(camera.getResources(), camera.granted);
        Request refused = new Request();
        chrome.onPermissionRequest(refused);
        // Refusing denies the request and never calls grant, so granted stays null.
        waitForDialog("https://www.store.example 에서").getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(refused.denied);
        assertNull(refused.granted);

        Boolean[] allowed = new Boolean[1];
        // Geolocation goes through TedPermission for both location permissions; refusing answers
        // the page with false and shows the location toast.
        chrome.onGeolocationPermissionsShowPrompt("https://www.store.example", (origin, allow, retain) -> allowed[0] = allow);
        answerPermission(false, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(Boolean.FALSE, allowed[0]);
        assertEquals("위치 정보 권한이 승인되지 않아 현재 위치를 가져올 수 없습니다", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Once both permissions are held the prompt is answered true at once, without opening
        // TedPermission's screen.
        chrome.onGeolocationPermissionsShowPrompt("https://www.store.example", (origin, allow, retain) -> allowed[0] = allow);
        assertEquals(Boolean.TRUE, allowed[0]);
    }

    @Test
    public void smsCodeReachesThePageOrItsPopup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The digits are picked out of the surrounding text, so 482913 reaches the page through
        // setOTPNumber.
        sms(CommonStatusCodes.SUCCESS, "[Telteto] 인증번호 [482913] 를 입력해 주세요.");
        assertEquals("javascript:setOTPNumber('482913')", shadowOf(main.mWebview).getLastLoadedUrl());

        // A timeout broadcast and a message without digits must leave the last loaded URL
        // unchanged.
        sms(CommonStatusCodes.TIMEOUT, null);
        sms(CommonStatusCodes.SUCCESS, "no code here");
        assertEquals("javascript:setOTPNumber('482913')", shadowOf(main.mWebview).getLastLoadedUrl());

        WebView popup = openPopup(main);
        // After otpSend while a popup is open, the code is loaded into the popup WebView rather
        // than the main one; a four-digit code is accepted too.
        assertTrue(command(main, "wooricoopkr://app?menu=otpSend"));
        sms(CommonStatusCodes.SUCCESS, "Your code is 7741");
        assertEquals("javascript:setOTPNumber('7741')", shadowOf(popup).getLastLoadedUrl());
    }

    /** A page's camera and microphone request. */
    static class Request extends PermissionRequest {
        String[] granted;
        boolean denied;

        @Override
        public Uri getOrigin() {
            return Uri.parse("https://www.store.example");
        }

        @Override
        public String[] getResources() {
            // A new array is returned on each call; assertArrayEquals compares contents, so this
            // still matches what grant received.
            return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }

    /** The page following a link, as the WebView asks the client the app installed. */
    private static boolean command(BaseWebActivity screen, String url) {
        // Uses the client the screen itself installed, so the test follows the same path as a real
        // page link; the return value says whether the WebView's own load was taken over.
        WebViewClient client = shadowOf(screen.mWebview).getWebViewClient();
        return client.shouldOverrideUrlLoading(screen.mWebview, url);
    }

    private static Intent assertIntent(MainActivity main, String action, String data) {
        // Takes the next intent off the main screen's queue and checks action and data; it is
        // returned so callers can also check the type.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(action, next.getAction());
        assertEquals(data, next.getDataString());
        return next;
    }

    /** The user answers the system permission prompt that TedPermission's screen opened. */
    private void answerPermission(boolean grant, String... permissions) {
        // TedPermission starts its screen with the application context, so the intent is read from
        // the application's queue rather than the activity's.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        TedPermissionActivity screen = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        shadowOf(app).clearNextStartedActivities(); // the system prompt it opened
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            // Every permission in the call gets the same answer.
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // Granting also sets the permission in the application, so later checks find it held,
            // as the second tel link shows.
            shadowOf(app).grantPermissions(permissions);
        }
        // The screen is answered under TedPermission's own request code; idle lets its listener
        // reach the app's callbacks before the caller checks their effects.
        screen.onRequestPermissionsResult(TedPermissionActivity.REQ_CODE_PERMISSION_REQUEST, permissions, results);
        idle(100);
    }

    private void sms(int status, String message) {
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status));
        // Only a successful broadcast carries a message; on timeout the extra is left out, as the
        // SMS Retriever does.
        if (message != null) {
            sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        }
        // Broadcast through the application so the screen's registered receiver gets it once the
        // looper idles.
        app.sendBroadcast(sms);
        idle(10);
    }
}
