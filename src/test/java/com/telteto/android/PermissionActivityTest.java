/*
 * Tests the first-start consent flow. IntroActivity opens PermissionActivity for a result, and the
 * test builds that screen from the captured intent, clicks through its two pager pages and then
 * passes the result back to the intro with receiveResult. The consent flags stored in
 * TeltetoPreferenceManager decide whether a later intro opens the consent screen again. The stub
 * server's request log counts the version checks that follow. permissionScreenOpenedBy is the
 * shared step that waits for the opened intent and checks it.
 */
package com.telteto.android;

import static com.telteto.android.StubServerSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.telteto.android.activityMain.MainActivity;
import com.telteto.android.activityPermission.PermissionActivity;
import com.telteto.android.config.TeltetoPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.ApiServer;

/** The permission consent the intro opens on the first start. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void firstStartConsentOnBothPagesReturnsOkThenVersionCheckAndLaterStartSkipsIt() {
        // The preferences are fresh, so no consent is stored yet and the intro is expected to open
        // the permission screen.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowActivity.IntentForResult opened = permissionScreenOpenedBy(intro);
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, opened.intent).setup().get();
        // The pager starts on the app-usage page, and the push page comes second.
        assertEquals(PermissionActivity.ViewPagerPageNumber_UsingApp_Fragment, permission.pager.getCurrentItem());

        // Accepting app use stores its flag and moves the pager on without finishing, so the push
        // choice is still to be made.
        permission.findViewById(R.id.button_permission_using_app_ok).performClick();
        assertTrue(TeltetoPreferenceManager.getInstance().getIsAppPermission());
        assertEquals(PermissionActivity.ViewPagerPageNumber_Push_Fragment, permission.pager.getCurrentItem());
        assertFalse(permission.isFinishing());

        // Consent on the push page stores the push flag and finishes the screen with RESULT_OK.
        permission.findViewById(R.id.button_ok).performClick();
        assertTrue(TeltetoPreferenceManager.getInstance().getIsMarketingPush());
        assertTrue(permission.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());

        // The result is delivered by hand with the same intent, after which the intro starts
        // MainActivity and sends one version request.
        shadowOf(intro).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        assertEquals(1, versionRequests());

        // A second intro, now with consent stored, goes straight to MainActivity but still checks
        // the version, which gives two requests in all.
        IntroActivity later = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(later).getComponent().getClassName());
        assertEquals(2, versionRequests());
    }

    @Test
    public void pushCancelStoresRefusalAndBackCancelsAndClosesTheApp() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowActivity.IntentForResult opened = permissionScreenOpenedBy(intro);
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, opened.intent).setup().get();
        permission.findViewById(R.id.button_permission_using_app_ok).performClick();
        // Cancel on the push page stores the key with false and still finishes with RESULT_OK, so
        // a refusal counts as an answer.
        permission.findViewById(R.id.button_cancle).performClick();
        assertTrue(TeltetoPreferenceManager.preferences.contains(TeltetoPreferenceManager.KEY_IS_MARKETING_PUSH));
        assertFalse(TeltetoPreferenceManager.getInstance().getIsMarketingPush());
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());

        // Clearing the app-use flag makes the next intro open the permission screen again.
        TeltetoPreferenceManager.getInstance().setAppPermission(false);
        IntroActivity next = Robolectric.buildActivity(IntroActivity.class).setup().get();
        opened = permissionScreenOpenedBy(next);
        PermissionActivity back = Robolectric.buildActivity(PermissionActivity.class, opened.intent).setup().get();
        // Back gives RESULT_CANCELED, and the intro that receives it finishes itself before any
        // version check.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        shadowOf(next).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertTrue(next.isFinishing());
        assertEquals(0, versionRequests());
    }

    private static ShadowActivity.IntentForResult permissionScreenOpenedBy(IntroActivity intro) {
        // The intro may open the screen only after looper work, so the shadow is polled through
        // waitFor before the intent is taken.
        assertTrue(StubServerSupport.waitFor(() -> shadowOf(intro).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult opened = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(IntroActivity.REQUEST_CODE_PERMISSION_ACTIVITY, opened.requestCode);
        // The same intent also sits in the plain started-activity queue; taking it here leaves
        // that queue clear for the MainActivity that nextStarted reads later.
        assertEquals(opened.intent, shadowOf(intro).getNextStartedActivity());
        return opened;
    }

    private static int versionRequests() {
        // Counts the version-path requests logged by the server that this test's application
        // started.
        return StubServerSupport.paths(ApiServer.PATH_VERSION).size();
    }
}
