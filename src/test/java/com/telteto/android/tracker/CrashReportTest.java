/*
 * Checks MobileReport, the crash reporter the app's start sets up for the ad tracker. Exceptions
 * raised inside the tracker become JSON records posted to the stub server's report path, carrying
 * the service name, key, stack trace, device, network, battery and custom log data. The @Before
 * method gives the record builder a battery broadcast and a Wi-Fi network. The @After method waits
 * for the app's AppInstall. The tests cover the record fields, the filtering of non-tracker
 * errors, records kept pending after a failed post, initialize's checks and the uncaught-exception
 * handler chain; setting MobileReport.instance to null makes a fresh reporter.
 */
package com.telteto.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.report.core.MobileReport;

import com.kakao.ad.tracker.KakaoAdTracker;
import com.telteto.android.StubServerSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ApiServer;

/** Crash records of the tracker's errors, sent to the reporter's endpoint. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiServer server = StubServerSupport.server;

    /**
     * What a device has and Robolectric lacks: the sticky battery intent and a named active
     * network, both read by the record's builder.
     */
    @Before
    public void deviceState() {
        // The broadcast is sticky, so it can be read after it was sent; level 45 of scale 50 gives
        // the 90.0% checked below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50).putExtra("plugged", 2));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is written by reflection because newInstance leaves it unset; the record
        // reports this WIFI lower-cased as wifi.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** The app's AppInstall goes out, so no send of this app runs on into the next test. */
    @After
    public void trackerSettled() {
        assertTrue(StubServerSupport.waitFor(() -> !server.events().isEmpty()));
    }

    @Test
    public void reportedTrackerErrorIsPostedWithLogData() throws Exception {
        // The app's start initialised the reporter for the tracker.
        MobileReport report = MobileReport.getInstance();
        report.addLogData("purchase screen opened");
        // trackerError() yields a real NullPointerException thrown from KakaoAdTracker.init, so it
        // passes the reporter's filter for the tracker's classes.
        report.reportException(trackerError());

        assertTrue(StubServerSupport.waitFor(() -> server.crashReports().size() == 1));
        JSONObject record = new JSONObject(server.crashReports().get(0));
        assertEquals("KakaoAdTracker", record.getString("SERVICE"));
        // A reported exception gets the caught-exception key; an uncaught one gets a different
        // key, as the last test shows.
        assertEquals("AND_CUSTOM_CAUGHT_EXCEPTION", record.getString("KEY"));
        assertTrue(record.getString("__STACK_TRACE").contains("at com.kakao.ad.tracker.KakaoAdTracker.init"));
        assertEquals(Build.MODEL, record.getString("__PHONE_MODEL_ID"));
        assertEquals("wifi", record.getString("__NETWORK"));
        assertEquals("90.0%", record.getString("__BATTERY_STATUS"));
        // Each added log line is kept with a trailing newline.
        assertEquals("purchase screen opened\n", record.getString("__CUSTOM_LOG_DATA"));
        assertEquals("com.telteto.android", record.getString("ADFIT_ACTS_PACKAGE_NAME"));
    }

    @Test
    public void otherErrorsAreFilteredAndUnsentRecordsStayPending() throws Exception {
        MobileReport report = MobileReport.getInstance();
        // Every post to the report path fails with 500 until the failures are cleared.
        server.setFailure(ApiServer.PATH_REPORT, 500, null);
        report.reportException(new IllegalStateException("thrown by the app"));
        report.reportException(trackerError());
        // Only one post is made: the app's IllegalStateException is filtered out, and only the
        // tracker error is sent.
        assertTrue(StubServerSupport.waitFor(() -> postsToReport() == 1));
        server.clearFailures();
        // Half a second with the failure cleared brings no retry, so an unsent record waits for an
        // explicit call.
        Thread.sleep(500);
        assertTrue(server.crashReports().isEmpty());

        // Resends the record kept after the failed post.
        report.sendPendingCrashReports();
        assertTrue(StubServerSupport.waitFor(() -> server.crashReports().size() == 1));
        Thread.sleep(500);
        assertEquals(1, server.crashReports().size());
        assertTrue(new JSONObject(server.crashReports().get(0)).getString("__STACK_TRACE").contains("KakaoAdTracker.init"));
        // Sent records are no longer pending.
        report.sendPendingCrashReports();
        // The second call posts nothing, so the total stays at two posts: one failed and one sent.
        Thread.sleep(500);
        assertEquals(2, postsToReport());
    }

    @Test
    public void initializeNeedsServiceNameAndPermissions() throws Exception {
        // Clears the singleton so getInstance builds a reporter that has not been initialised.
        MobileReport.instance = null;
        MobileReport report = MobileReport.getInstance();
        // An empty service name is rejected.
        assertThrows(IllegalArgumentException.class, () -> report.initialize(app, ""));
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Without ACCESS_NETWORK_STATE this initialise does not let the next report out; the
        // single post counted below shows that report was never sent.
        report.initialize(app, "Telteto");
        report.reportException(trackerError());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        report.initialize(app, "Telteto");
        report.reportException(trackerError());
        assertTrue(StubServerSupport.waitFor(() -> server.crashReports().size() == 1));
        Thread.sleep(500);
        assertEquals(1, postsToReport());
        assertEquals("Telteto", new JSONObject(server.crashReports().get(0)).getString("SERVICE"));
    }

    @Test
    public void uncaughtTrackerErrorIsReportedThenPassedOn() throws Exception {
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before initialize, so the reporter's handler goes in front of it and passes
        // the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
        try {
            // A start on a runtime with this handler: the reporter's CrashHandler goes in front.
            MobileReport.instance = null;
            MobileReport.getInstance().initialize(app, "KakaoAdTracker");
            // init without a context throws a NullPointerException on a thread that does not catch
            // it.
            Thread crashing = new Thread(() -> KakaoAdTracker.getInstance().init(null, "1"));
            crashing.start();
            crashing.join(10_000);

            // Once the thread is joined, the error has reached the earlier handler exactly once.
            assertEquals(1, passedOn.size());
            assertTrue(passedOn.get(0) instanceof NullPointerException);
            // Off the main thread the record is posted before the crash is passed on.
            assertEquals(1, server.crashReports().size());
            JSONObject record = new JSONObject(server.crashReports().get(0));
            assertEquals("KakaoAdTracker", record.getString("SERVICE"));
            assertEquals("AND_JAVA_NULL_POINTER_ACCESS", record.getString("KEY"));
            assertTrue(record.getString("__STACK_TRACE").contains("KakaoAdTracker.init"));
        } finally {
            // Restores the runtime's handler so later tests do not run through this lambda.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** A real failure inside the tracker's com.kakao.ad classes: init without a context. */
    private static NullPointerException trackerError() {
        try {
            KakaoAdTracker.getInstance().init(null, "1");
        } catch (NullPointerException e) {
            return e;
        }
        // Reached only if init stops throwing for a null context.
        throw new AssertionError("init without a context did not fail");
    }

    private long postsToReport() {
        // Counts every request to the report path, failed ones included; crashReports holds only
        // the records the server accepted.
        return server.requests().stream().filter(r -> ApiServer.PATH_REPORT.equals(r.path)).count();
    }
}
