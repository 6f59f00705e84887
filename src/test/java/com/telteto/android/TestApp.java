package com.telteto.android;

import android.Manifest;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import app.billing.service.BillingServiceStub;
import app.report.core.MobileReport;
import app.report.util.ReportCore;
import com.google.firebase.FirebaseApp;
import com.kakao.ad.tracker.KakaoAdTracker;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.database.PushBoxDB;
import com.telteto.android.database.PushBoxManager;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The host's part of starting the app under Robolectric: Android creates the manifest's providers
 * (Firebase, Facebook, TedPermission) before Application.onCreate, Robolectric 4.18.1 does not.
 * Each run is a new process on a device, so the singletons left by an earlier run in the same
 * sandbox are dropped first. It also points the app's web API and the tracker's and reporter's
 * endpoints at a fresh stub server.
 */
public class TestApp extends MyApplication {

    @Override
    public void onCreate() {
        // Static fields outlive an application instance within one sandbox. Clearing them before
        // super.onCreate makes the app rebuild them as on a fresh process.
        MyApplication._token = null;
        TeltetoPreferenceManager.instance = null;
        PushBoxManager.instance = null;
        PushBoxDB.instance = null;
        PushBoxManager.badgeNumber = 0;
        com.telteto.android.utils.DeepLinkManager.instance = null;
        KakaoAdTracker.instance = null;
        MobileReport.instance = null;
        ReportCore.instance = null;
        BillingServiceStub.clearProducts();
        FirebaseApp.clearInstancesForTest();
        com.telteto.android.utils.ActionChecker.instance = null;
        // Started before super.onCreate so any request sent during start-up reaches this run's
        // server.
        StubServerSupport.pointAppAtServer();
        // Granted before the providers and the app start, so code checking these permissions at
        // start-up finds them held.
        org.robolectric.Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK,
                GlobalAppDefine.INTENT_PERMISSION);
        try {
            // The sort below works on a copy of the returned array.
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers.clone();
            // Highest initOrder first, the order Android creates providers in.
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo p : providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> c = (Class<? extends ContentProvider>) Class.forName(p.name);
                Robolectric.buildContentProvider(c).create(p);
            }
        } catch (Exception e) {
            // A provider that cannot be created stops the application from starting.
            throw new RuntimeException(e);
        }
        // Runs last, after the providers exist, as on a device.
        super.onCreate();
    }

    /**
     * The test ends the process: the tracker's start-up event goes out to this run's server first,
     * so no later run's server receives it.
     */
    @Override
    public void onTerminate() {
        // The result of waitFor is ignored: after five seconds without the event, termination goes
        // ahead anyway.
        StubServerSupport.waitFor(() -> !StubServerSupport.paths(stubserver.ApiServer.PATH_EVENTS).isEmpty());
        super.onTerminate();
    }
}
