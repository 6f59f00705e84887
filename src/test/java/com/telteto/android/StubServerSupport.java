package com.telteto.android;

import ad.journal.EventUploader;
import android.app.Dialog;
import app.report.util.ReportCore;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telteto.android.config.GlobalAppDefine;
import org.robolectric.shadows.ShadowDialog;
import stubserver.ApiServer;

import java.util.List;
import java.util.stream.Collectors;

/** Starts a fresh stub API server for each application the host creates and points the app at it. */
public final class StubServerSupport {
    /**
     * Replaced on every application start. It is static so tests and helpers reach the current
     * run's server.
     */
    public static ApiServer server;

    private StubServerSupport() {
    }

    /**
     * Runs the main looper (Volley answers and posted steps arrive through it) until the condition
     * holds or five seconds pass; returns the condition's last value.
     */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) {
        // Wall-clock budget of 5000 ms, independent of the looper's simulated clock.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Advances the main looper's clock by 50 ms and runs whatever was posted or became due
            // in that span.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                    .idleFor(java.time.Duration.ofMillis(50));
            try {
                // Gives background threads real time to finish, so their answers can be posted to
                // the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and is reported as a timeout.
                return false;
            }
        }
        return true;
    }

    /** Waits for the next activity the given one starts, and takes it. */
    public static android.content.Intent nextStarted(android.app.Activity activity) {
        // Fails the test if nothing is started within the five-second wait.
        org.junit.Assert.assertTrue(waitFor(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null));
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The requests the stub server has received on this path, oldest first. */
    public static List<ApiServer.Received> paths(String path) {
        // Exact path match. Since the server is fresh per application, only this run's requests
        // are seen.
        return server.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    /** The newest popup (a MaterialDialog) still showing, or null. */
    public static MaterialDialog popup() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Shown dialogs are kept oldest first, so scanning from the end finds the newest.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof MaterialDialog && shown.get(i).isShowing()) {
                return (MaterialDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The text of the newest popup still showing, or null. */
    public static String popupText() {
        MaterialDialog popup = popup();
        return popup == null ? null : popup.getContentView().getText().toString();
    }

    public static synchronized void pointAppAtServer() {
        // Stops the previous run's server before a new one takes its place.
        if (server != null) {
            server.stop();
        }
        server = new ApiServer();
        try {
            server.start();
        } catch (java.io.IOException e) {
            // Unchecked, so the caller in Application.onCreate need not declare IOException.
            throw new IllegalStateException(e);
        }
        // The web API, the event tracker and the reporter all point at the same server.
        GlobalAppDefine.API_ADDRESS = server.baseUrl();
        EventUploader.eventsUrl = server.baseUrl() + ApiServer.PATH_EVENTS;
        ReportCore.reportUrl = server.baseUrl() + ApiServer.PATH_REPORT;
    }
}
