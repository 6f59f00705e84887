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
