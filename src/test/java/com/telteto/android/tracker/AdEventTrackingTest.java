package com.telteto.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import ad.journal.AppVisibilityTracker;
import ad.journal.EventJournal;

import com.kakao.ad.common.json.AppLaunch;
import com.kakao.ad.tracker.KakaoAdTracker;
import com.telteto.android.IntroActivity;
import com.telteto.android.R;
import com.telteto.android.StubServerSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import stubserver.ApiServer;

/** The tracker's install/launch events, the on-disk journal and the Wi-Fi retry. */
@RunWith(RobolectricTestRunner.class)
public class AdEventTrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartPostsAppInstall() throws Exception {
        // Set at the start of the test body; the event checked below must carry this carrier name.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("SKTelecom");

        // The app's own start sends AppInstall, so the test only waits for it.
        assertTrue(StubServerSupport.waitFor(() -> !StubServerSupport.server.events().isEmpty()));
        JSONObject event = new JSONObject(StubServerSupport.server.events().get(0));
        assertEquals("AppInstall", event.getString("event_code"));
        assertEquals(app.getString(R.string.kakao_ad_track_id), event.getString("track_id"));
        assertEquals("com.telteto.android", event.getJSONObject("site").getString("identifier"));
        assertEquals("2.7.2", event.getJSONObject("site").getString("app_version"));
        assertEquals("AA", event.getJSONObject("sdk").getString("type"));
        assertEquals("0.3.2", event.getJSONObject("sdk").getString("version"));
        // No advertising id can be had here, so tracking counts as limited and no id is sent.
        assertEquals("Y", event.getJSONObject("device").getString("dnt"));
        assertFalse(event.has("ad_id"));
        assertEquals("SKTelecom", event.getJSONObject("device").getString("carrier"));
        assertEquals("3G", event.getJSONObject("device").getString("network"));
    }

    @Test
    public void failedSendStaysInJournalAndIsSentAfterRestart() throws Exception {
        ApiServer server = StubServerSupport.server;
        // Every send to the events endpoint now fails with 503.
        server.setFailure(ApiServer.PATH_EVENTS, 503, null);
        assertTrue(StubServerSupport.waitFor(() -> postsToEvents() == 1));
        // Ten seconds of looper time with no second post shows that a failed send is not retried
        // on a timer.
        idle(Duration.ofSeconds(10));
        assertEquals(1, postsToEvents());
        assertTrue(server.events().isEmpty());

        // The next start (the app's onCreate inits the tracker again) reads the journal back,
        // sends the kept AppInstall first and then its own AppLaunch.
        server.clearFailures();
        // Clearing the singleton makes the next getInstance build a fresh tracker, as a restart
        // would, which reads the journal back.
        KakaoAdTracker.instance = null;
        KakaoAdTracker.getInstance().init(app, app.getString(R.string.kakao_ad_track_id));
        assertTrue(StubServerSupport.waitFor(() -> server.events().size() == 2));
        assertEquals("AppInstall", new JSONObject(server.events().get(0)).getString("event_code"));
        JSONObject launch = new JSONObject(server.events().get(1));
        assertEquals("AppLaunch", launch.getString("event_code"));
        assertEquals("com.telteto.android", launch.getJSONObject("site").getString("identifier"));
        // Still two events after ten seconds: a sent entry leaves the journal and goes out only
        // once.
        idle(Duration.ofSeconds(10));
        assertEquals(2, server.events().size());
    }

    @Test
    public void failedSendIsRetriedWhenWifiComesUpInTheForeground() throws Exception {
        ApiServer server = StubServerSupport.server;
        server.setFailure(ApiServer.PATH_EVENTS, 503, null);
        assertTrue(StubServerSupport.waitFor(() -> postsToEvents() == 1));
        server.clearFailures();

        // In the background Wi-Fi coming up changes nothing.
        setActiveNetwork(ConnectivityManager.TYPE_WIFI);
        idle(Duration.ofSeconds(10));
        assertEquals(1, postsToEvents());

        // In the foreground on a mobile network nothing is retried either ...
        setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
        // Starting a screen puts the app in the foreground.
        Robolectric.buildActivity(IntroActivity.class).setup();
        idle(Duration.ofSeconds(10));
        assertTrue(server.events().isEmpty());

        // ... until Wi-Fi comes up.
        setActiveNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(StubServerSupport.waitFor(() -> server.events().size() == 1));
        assertEquals("AppInstall", new JSONObject(server.events().get(0)).getString("event_code"));

        // The next failed send is retried too, with Wi-Fi still up.
        idle(Duration.ofSeconds(1));
        server.setFailure(ApiServer.PATH_EVENTS, 503, null);
        KakaoAdTracker.getInstance().tracker.sendEvent(new AppLaunch());
        // Three posts: the failed AppInstall, its successful retry, and the failed AppLaunch.
        assertTrue(StubServerSupport.waitFor(() -> postsToEvents() == 3));
        server.clearFailures();
        idle(Duration.ofSeconds(10));
        // The second event is the AppLaunch, retried while Wi-Fi stays up.
        assertEquals(2, server.events().size());
    }

    @Test
    public void appStaysVisibleThroughAPromptAndARotation() throws Exception {
        AppVisibilityTracker tracker = AppVisibilityTracker.Companion.getInstance(app);
        assertSame(tracker, AppVisibilityTracker.Companion.getInstance(app));
        List<Boolean> seen = new ArrayList<>();
        // Records every visibility change; the checks read only the latest one.
        tracker.observe(visible -> {
            seen.add(visible);
            return Unit.INSTANCE;
        });
        // A permission prompt pauses the screen without stopping it; a rotation recreates it.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // A pause followed by a resume, with no stop, must not count as the app leaving view.
        screen.pause().resume();
        idle(Duration.ofSeconds(1));
        assertTrue(seen.get(seen.size() - 1));
        // The recreate stops and starts the screen again; the app must still count as visible.
        screen.recreate();
        idle(Duration.ofSeconds(1));
        assertTrue(seen.get(seen.size() - 1));
        screen.pause().stop().destroy();
        idle(Duration.ofSeconds(1));
        // Only a full stop and destroy makes the app invisible.
        assertFalse(seen.get(seen.size() - 1));
    }

    @Test
    public void journalIsReadBackAndTrimmedOldestFirst() throws Exception {
        // Small limits: 34 data characters, entries live one minute. Entries are added out of order.
        String dir = new File(app.getFilesDir(), "journal-check").getPath();
        long now = System.currentTimeMillis();
        // Same directory and limits as the reopened journals below, so they read this same file.
        EventJournal journal = new EventJournal(dir, 34, 60_000);
        journal.addEntry(now - 1000, "{\"c\":\"x y\"}");
        journal.addEntry(now - 3000, "{\"a\":\"x y\"}");
        journal.addEntry(now - 120_000, "{\"e\":1}");
        journal.addEntry(now - 2000, "{\"b\":\"x y\"}");
        journal.addEntry(now - 500, "{\"d\":\"sent\"}");
        // The 120-second-old entry is past its one-minute life and goes. The rest, sorted by time:
        // a, b and c at 11 characters each and d at 12, 45 in all. Dropping the oldest, a, leaves
        // 34, which fits the limit.
        journal.trimToSize();
        // Entries come back sorted by time, not in the order they were added.
        assertEquals(Arrays.asList("{\"b\":\"x y\"}", "{\"c\":\"x y\"}", "{\"d\":\"sent\"}"), data(journal));
        // edit hands out the oldest entry.
        EventJournal.EntryHandle sent = journal.edit();
        assertEquals("{\"b\":\"x y\"}", sent.getData());
        sent.remove();

        // A restart reads the journal back: removed and trimmed entries stay gone.
        EventJournal reopened = new EventJournal(dir, 34, 60_000);
        assertEquals(Arrays.asList("{\"c\":\"x y\"}", "{\"d\":\"sent\"}"), data(reopened));
        // After the remove both hold c and d, 11 + 12 = 23 characters.
        assertEquals(journal.getSize(), reopened.getSize());
        assertEquals("{\"c\":\"x y\"}", reopened.edit().getData());

        // A journal with an unreadable line is dropped whole.
        Files.write(reopened.getJournalFile().toPath(), "garbage\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        EventJournal corrupt = new EventJournal(dir, 34, 60_000);
        assertTrue(corrupt.getEntries().isEmpty());
        assertEquals(0, corrupt.getSize());

        // The app's own AppInstall goes out before the test ends, so no send of this app runs on
        // into the next test (the endpoint setting is shared).
        assertTrue(StubServerSupport.waitFor(() -> !StubServerSupport.server.events().isEmpty()));
    }

    private static List<String> data(EventJournal journal) {
        List<String> list = new ArrayList<>();
        for (EventJournal.Entry entry : journal.getEntries()) {
            list.add(entry.getData());
        }
        return list;
    }

    private long postsToEvents() {
        return StubServerSupport.paths(ApiServer.PATH_EVENTS).size();
    }

    private void setActiveNetwork(int type) {
        // Connected and available, of the given type.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // Listeners learn of the change only through this broadcast; setting the network alone is
        // not enough.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Runs the main looper over this much of its clock, letting the tracker's threads answer. */
    private static void idle(Duration span) throws InterruptedException {
        // Advances the looper in 100 ms steps; a span that is not a multiple of 100 is rounded up.
        for (long ms = 0; ms < span.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A short real sleep lets background threads run and post back between looper steps.
            Thread.sleep(5);
        }
    }
}
