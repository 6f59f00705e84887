/*
 * Robolectric tests of the settings screen against the stub API server from StubServerSupport.
 * open() builds SettingActivity and waits until a new terms request has been answered and its
 * progress dialog has closed, so every test starts from loaded terms. The tests check that the
 * marketing toggle registers the choice and falls back on a server refusal, and that permission
 * toggles follow grants, ask for them, offer system settings and re-check on resume. They also
 * check that cache delete clears files and the main screen's WebView cache, and that the version
 * rows compare the installed and saved versions part by part as numbers.
 */
package com.telteto.android.activitySetting;

import static com.telteto.android.StubServerSupport.paths;
import static com.telteto.android.StubServerSupport.popup;
import static com.telteto.android.StubServerSupport.server;
import static com.telteto.android.StubServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telteto.android.R;
import com.telteto.android.activityMain.MainActivity;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ApiServer;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the message text of a MaterialDialog, usually the one returned by popup().
     */
    private static String text(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    /**
     * Each open() replaces the controller, so lifecycle calls such as pause and resume act on the
     * most recently opened screen.
     */
    private ActivityController<SettingActivity> controller;

    /** Opens settings and waits for its terms request to be answered. */
    private SettingActivity open() {
        // The count is taken before building, so waitFor needs a request made by this screen, not
        // by an earlier one.
        long before = count(ApiServer.PATH_TERMS);
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        // The latest dialog right after setup is taken as the progress dialog; waiting for it to
        // close means the terms answer has been applied.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> count(ApiServer.PATH_TERMS) > before && !progress.isShowing()));
        return controller.get();
    }

    private static long count(String path) {
        // Counts the requests the stub server received on the given path.
        return paths(path).size();
    }

    @Test
    public void marketingToggleRegistersTheChoiceAndTermsSetItOnOpening() {
        SettingActivity setting = open();
        View toggle = setting.findViewById(R.id.switch_push);
        // The toggle starts unselected because the server holds no marketing agreement yet.
        assertFalse(toggle.isSelected());

        toggle.performClick();
        assertTrue(waitFor(() -> popup() != null));
        // The newest request the server received must be the terms registration, with MARKETING
        // and Y.
        ApiServer.Received sent = server.requests().get(server.requests().size() - 1);
        assertEquals(ApiServer.PATH_REGIST_TERMS, sent.path);
        assertEquals("MARKETING", sent.params.get("termsAlias"));
        assertEquals("Y", sent.params.get("agreeYn"));
        assertTrue(toggle.isSelected());
        assertTrue(TeltetoPreferenceManager.getInstance().getIsMarketingPush());
        String shown = text(popup());
        // The popup text starts with the "push ok" string and a space, then holds the current
        // year.
        assertTrue(shown, shown.startsWith(setting.getString(R.string.string_push_ok_setting) + " "));
        assertTrue(shown, shown.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        // The server stored the agreement under this device's UUID.
        assertEquals("Y", server.terms(Utils.getNewUUID()).get(0).get("agreeYn"));

        // A new settings screen takes the toggle from the server's MARKETING term, not the preference.
        TeltetoPreferenceManager.getInstance().setMarketingPush(false);
        assertTrue(open().findViewById(R.id.switch_push).isSelected());
    }

    @Test
    public void refusedMarketingChangeShowsTheServerMessageAndChangesNothing() {
        SettingActivity setting = open();
        // The HTTP status is 200, but the body's resCode 500 must still count as a failure, and
        // its resMsg is shown as is.
        server.setFailure(ApiServer.PATH_REGIST_TERMS, 200, "{\"resCode\":500,\"resMsg\":\"Try again later.\"}");
        View toggle = setting.findViewById(R.id.switch_push);
        toggle.performClick();
        assertTrue(waitFor(() -> popup() != null));
        assertEquals("Try again later.", text(popup()));
        // After the refusal, neither the toggle nor the stored preference changes.
        assertFalse(toggle.isSelected());
        assertFalse(TeltetoPreferenceManager.getInstance().getIsMarketingPush());
    }

    @Test
    public void permissionTogglesFollowTheGrantsAndAskOrOfferSettings() {
        // Location is granted before opening, so only that toggle starts selected.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SettingActivity setting = open();
        View phone = setting.findViewById(R.id.switch_choice_permission_telephony);
        View storage = setting.findViewById(R.id.switch_choice_permission_storage);
        View location = setting.findViewById(R.id.switch_choice_permission_location);
        assertFalse(phone.isSelected());
        assertFalse(storage.isSelected());
        assertTrue(location.isSelected());

        // Not granted: the app asks; the answer shows on the toggle.
        phone.performClick();
        // Request code 4097 is used for the phone permission and 4098 for storage.
        assertEquals(4097, shadowOf(setting).getLastRequestedPermission().requestCode);
        // The grant is also made in the shadow, because the toggle re-checks the real grant state
        // after the result arrives.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        setting.onRequestPermissionsResult(4097, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(phone.isSelected());
        storage.performClick();
        assertEquals(4098, shadowOf(setting).getLastRequestedPermission().requestCode);
        // The storage request asks for two permissions, so both are answered with a denial.
        setting.onRequestPermissionsResult(4098, shadowOf(setting).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(storage.isSelected());

        // Granted: the app offers its system settings page.
        location.performClick();
        // A toggle whose permission is already granted opens a popup; its positive button starts
        // the app details settings page for this package.
        popup().getActionButton(DialogAction.POSITIVE).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + app.getPackageName(), started.getDataString());

        // A grant changed in the system settings shows on resume.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pause then resume stands for a return from system settings; the toggles re-read the
        // grants.
        controller.pause().resume();
        assertFalse(location.isSelected());
        assertTrue(storage.isSelected());
    }

    @Test
    public void cacheDeleteClearsTheCachesThroughTheMainScreen() throws Exception {
        // The main screen is created first so that cache delete in settings can reach its WebView.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File cached = new File(app.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        SettingActivity setting = open();

        setting.findViewById(R.id.button_cache_delete).performClick();
        // Running the pending main-thread work lets the deletion and the toast happen before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        assertEquals(setting.getString(R.string.string_cache_delete), ShadowToast.getTextOfLatestToast());
        WebView web = main.findViewById(R.id.mainWebview);
        assertTrue(shadowOf(web).wasClearCacheCalled());
    }

    @Test
    public void versionRowsOfferTheUpdateOrSayItIsTheLatest() {
        TeltetoPreferenceManager.getInstance().setSaveVersion("2.8.0");
        SettingActivity setting = open();
        TextView current = setting.findViewById(R.id.text_app_current_version);
        // The installed version, 2.7.2, is shown with a leading space.
        assertEquals(" 2.7.2", current.getText().toString());
        assertEquals("2.8.0", ((TextView) setting.findViewById(R.id.text_app_new_version)).getText().toString());
        current.performClick();
        assertEquals(setting.getString(R.string.string_app_version_check_updateable_version), text(popup()));
        popup().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(setting).getNextStartedActivity().getDataString());

        // When the saved version equals the installed one, the row shows the "new info" string,
        // and tapping the label only shows a toast; no store page is opened.
        TeltetoPreferenceManager.getInstance().setSaveVersion("2.7.2");
        setting = open();
        assertEquals(setting.getString(R.string.string_version_new_info),
                ((TextView) setting.findViewById(R.id.text_app_new_version)).getText().toString());
        setting.findViewById(R.id.text_app_info_label).performClick();
        assertEquals(setting.getString(R.string.string_app_version_check_latest_version), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setting).getNextStartedActivity());

        // parts compare as numbers: 2.8.0 is newer than an installed 2.7.10
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.7.10";
        TeltetoPreferenceManager.getInstance().setSaveVersion("2.8.0");
        setting = open();
        assertEquals("2.8.0", ((TextView) setting.findViewById(R.id.text_app_new_version)).getText().toString());
        setting.findViewById(R.id.text_app_info_label).performClick();
        // 7 is less than 8 in the second part, so 2.7.10 is older and the update popup appears.
        assertEquals(setting.getString(R.string.string_app_version_check_updateable_version), text(popup()));
    }
}
