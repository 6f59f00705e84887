package com.telteto.android;

import ad.journal.EventUploader;
import app.report.util.ReportCore;
import com.telteto.android.config.GlobalAppDefine;
import stubserver.ApiServer;

/** Starts a fresh stub API server for each application the host creates and points the app at it. */
public final class StubServerSupport {
    public static ApiServer server;

    private StubServerSupport() {
    }

    /**
     * Runs the main looper (Volley answers and posted steps arrive through it) until the condition
     * holds or five seconds pass; returns the condition's last value.
     */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                    .idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    public static synchronized void pointAppAtServer() {
        if (server != null) {
            server.stop();
        }
        server = new ApiServer();
        try {
            server.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        GlobalAppDefine.API_ADDRESS = server.baseUrl();
        EventUploader.eventsUrl = server.baseUrl() + ApiServer.PATH_EVENTS;
        ReportCore.reportUrl = server.baseUrl() + ApiServer.PATH_REPORT;
    }
}
