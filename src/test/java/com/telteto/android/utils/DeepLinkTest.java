/*
 * Robolectric tests of the app's deep links, which are URIs made of LINK plus a query, run through
 * the real splash and main activities. Helpers build the link intent and either start MainActivity
 * with it, flagged by the EXTRA_DEEP_LINK extra, or hand it to a running screen through newIntent.
 * They also advance the main looper clock so that delayed handling runs. Each test then checks
 * which activity was started, what the web view loaded, and whether the DeepLinkManager singleton
 * still holds a pending link (non-null) or has dropped it (null).
 */
package com.telteto.android.utils;

import static com.telteto.android.StubServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telteto.android.IntroActivity;
import com.telteto.android.R;
import com.telteto.android.activityLogin.LoginActivity;
import com.telteto.android.activityMain.MainActivity;
import com.telteto.android.activityPushBox.PushBoxActivity;
import com.telteto.android.activitySetting.SettingActivity;
import com.telteto.android.base.BaseActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static final String LINK = "wooricoopkr://deeplink?";

    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + query));
    }

    /** The main screen as a forwarded link reaches it (or a plain one for query null). */
    private static ActivityController<MainActivity> main(String query) {
        // With a null query the intent has no data and no extra, so the screen starts as a normal
        // launch with no link.
        Intent intent = new Intent();
        if (query != null) {
            intent = link(query).putExtra("EXTRA_DEEP_LINK", true);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static void passSeconds(int seconds) {
        // Advances the paused main looper's clock, so posted and delayed runnables due within that
        // time run before the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A link arriving while the main screen is up (as Intro or another screen forwards it). */
    private static void deliver(ActivityController<MainActivity> main, String query) {
        main.newIntent(link(query).putExtra("EXTRA_DEEP_LINK", true));
    }

    /** Whether the screen has started an activity of this class since last asked. */
    private static boolean started(ShadowActivity screen, Class<?> activity) {
        boolean found = false;
        // Drains the whole queue even after a match, because of the |= rather than an early
        // return. The next call therefore sees only activities started after this one.
        for (Intent next; (next = screen.getNextStartedActivity()) != null; ) {
            found |= next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName());
        }
        return found;
    }

    @Test
    public void pushboxLinkOnTheSplashIsForwardedAndOpensThePushBox() {
        Robolectric.buildActivity(IntroActivity.class, link("menu=pushbox")).setup();
        Intent[] forwarded = new Intent[1];
        // The splash forwards the link asynchronously, so the test polls the application's
        // started-activity queue until a MainActivity intent appears. The assertTrue expects
        // waitFor to report that this happened.
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                forwarded[0] = next;
            }
            return forwarded[0] != null;
        }));
        assertEquals(LINK + "menu=pushbox", forwarded[0].getDataString());

        // Starts the main screen with exactly the forwarded intent, so the test checks the whole
        // hand-off rather than a link it built itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, forwarded[0]).setup().get();
        passSeconds(1);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PushBoxActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(BaseActivity.REQUEST_CODE_PUSHBOX, opened.requestCode);
        // Null means the link was consumed once the push box opened.
        assertNull(DeepLinkManager.getInstance().getDeepLinkInfo());
    }

    @Test
    public void pageLinkWaitsForTheMainPageThenLoadsItsNextUrl() {
        String next = "https://www.store.example/event/3";
        MainActivity main = main("menu=page&nextUrl=" + Uri.encode(next)).get();
        WebView web = main.findViewById(R.id.mainWebview);
        passSeconds(1);
        // No page history yet: the web logout loads first and the link waits.
        assertEquals(GlobalAppDefine.URL_WEB_LOGOUT, shadowOf(web).getLastLoadedUrl());
        // Non-null means the link is still pending while the logout page loads.
        assertNotNull(DeepLinkManager.getInstance().getDeepLinkInfo());

        // Fakes a history entry and then the main page finishing, which the test expects to
        // release the pending link one second later.
        shadowOf(web).pushEntryToHistory(GlobalAppDefine.URL_WEB_MAIN);
        shadowOf(web).getWebViewClient().onPageFinished(web, GlobalAppDefine.URL_WEB_MAIN);
        passSeconds(1);
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        assertNull(DeepLinkManager.getInstance().getDeepLinkInfo());
    }

    @Test
    public void signupSettingAndUnknownLinks() {
        ActivityController<MainActivity> main = main(null);
        ShadowActivity screen = shadowOf(main.get());
        // Lets startup's delayed work run, then clears what it started, so the checks below see
        // only activities the delivered links caused.
        passSeconds(2);
        screen.clearNextStartedActivities();

        deliver(main, "menu=signup&signupcode=AB12");
        Intent signup = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, signup.getAction());
        // The signup link opens a browser-style VIEW intent. For example, signupcode AB12 becomes
        // URL_WEB_SIGN_UP + "?sourceIsApp=Y&signupcode=AB12".
        assertEquals(GlobalAppDefine.URL_WEB_SIGN_UP + "?sourceIsApp=Y&signupcode=AB12", signup.getDataString());

        deliver(main, "menu=setting");
        assertTrue(started(screen, SettingActivity.class));

        deliver(main, "menu=unknown");
        // An unrecognised menu starts nothing, and the test expects the link to be dropped rather
        // than kept.
        assertNull(screen.getNextStartedActivity());
        assertNull(DeepLinkManager.getInstance().getDeepLinkInfo());
    }

    private static MaterialDialog loginDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        assertEquals("로그인이 필요한 서비스 입니다. 로그인 하시겠습니까?",
                ((MaterialDialog) dialog).getContentView().getText().toString());
        return (MaterialDialog) dialog;
    }

    @Test
    public void loginNeededLinkAsksFirstCancelDropsItOkLogsInAndKeepsIt() {
        MainActivity main = main("menu=setting&loginyn=Y").get();
        passSeconds(1);
        // Cancel on the login prompt must discard the link and must not open the login screen.
        loginDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(DeepLinkManager.getInstance().getDeepLinkInfo());
        assertFalse(started(shadowOf(main), LoginActivity.class));

        // A fresh main screen repeats the same link, because the first prompt was already
        // dismissed.
        main = main("menu=setting&loginyn=Y").get();
        passSeconds(1);
        loginDialog().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // After OK the link is kept, so it can run once login completes.
        assertNotNull(DeepLinkManager.getInstance().getDeepLinkInfo());

        // Logged in with auto login: the kept link runs when the main page has loaded.
        TeltetoPreferenceManager.getInstance().setAutoLogin(true);
        WebView web = main.findViewById(R.id.mainWebview);
        shadowOf(web).getWebViewClient().onPageFinished(web, GlobalAppDefine.URL_WEB_MAIN);
        passSeconds(1);
        // This only passes if the kept link, replayed when the main page finishes, starts
        // SettingActivity.
        assertTrue(started(shadowOf(main), SettingActivity.class));
    }
}
