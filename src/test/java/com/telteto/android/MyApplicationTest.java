/*
 * Checks what MyApplication.onCreate sets up at process start and what it does on a later start.
 * The first test checks the shared request queue and image caches, the preference and push box
 * singletons, the badge listener registration, the Crashlytics collection flag and the ad tracker
 * with its install event; the second runs onCreate again to test the push box purge and the token
 * restore.
 */
package com.telteto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kakao.ad.tracker.KakaoAdTracker;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.database.PushBoxManager;
import com.telteto.android.dto.PushDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** MyApplication.onCreate as the host runs it when the app's process starts. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startSetsUpQueueCrashlyticsTrackerCachesPreferencesPushBoxAndBadge() {
        // get returns the very application object Robolectric created from the manifest.
        MyApplication app = MyApplication.get();
        assertTrue(app == RuntimeEnvironment.getApplication());
        assertNotNull(MyApplication.get_sharedReqQueue());
        assertNotNull(MyApplication.get_sharedImgCache());
        assertNotNull(MyApplication.diskCache);
        assertNotNull(MyApplication.get_sharedImageCacheManager());
        assertNotNull(MyApplication.get_sharedImgLoader());
        assertNotNull(TeltetoPreferenceManager.getInstance());
        assertNotNull(PushBoxManager.getInstance());
        assertTrue(app.badgeListeners.contains(app.badgeListener));
        assertTrue(app.getSharedPreferences("com.google.firebase.crashlytics", 0)
                .getBoolean("firebase_crashlytics_collection_enabled", false));
        assertTrue(KakaoAdTracker.isInitialized());
        // The tracker's first-run event reaches the events endpoint.
        assertTrue(StubServerSupport.waitFor(() -> StubServerSupport.server.events().toString().contains("AppInstall")));
    }

    @Test
    public void nextStartPurgesOldPushesAndRestoresTokenOnlyWithAutoLogin() {
        // One day is 86,400,000 ms; pushes dated 15 and 13 weeks back straddle the purge cutoff,
        // and only the 13-week one survives.
        long day = 24L * 3600 * 1000;
        PushBoxManager.getInstance().insertPushData(push("old", System.currentTimeMillis() - 15 * 7 * day));
        PushBoxManager.getInstance().insertPushData(push("recent", System.currentTimeMillis() - 13 * 7 * day));
        // A saved login and token; until setAutoLogin(true) below, the restart leaves _token null.
        TeltetoPreferenceManager.getInstance().setSaveLoginInfo("LOGIN_TYPE_NATIVE", "tester", "test1234", false, true, 1001);
        TeltetoPreferenceManager.getInstance().setUserToken("saved-token");

        restart();
        assertEquals(java.util.Collections.singletonList("recent"), titles(PushBoxManager.getInstance().getAllPushMessage()));
        assertNull(MyApplication._token);

        TeltetoPreferenceManager.getInstance().setAutoLogin(true);
        restart();
        assertEquals("saved-token", MyApplication._token);
    }

    /** A new process start: the host creates the application again (TestApp drops the old singletons). */
    private static void restart() {
        // Calls onCreate again on the same application object, as a process start would.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static PushDto push(String title, long date) {
        PushDto p = new PushDto();
        p.setTitle(title);
        p.setDate(date);
        p.setIsread(1);
        p.setUserNo(1001);
        return p;
    }

    /**
     * Titles in the order the push box returns them, compared against a one-element list.
     */
    private static List<String> titles(List<PushDto> pushes) {
        List<String> titles = new ArrayList<>();
        for (PushDto p : pushes) {
            titles.add(p.getTitle());
        }
        return titles;
    }
}
