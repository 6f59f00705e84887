package com.telteto.android;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The host's part of starting the app under Robolectric: Android creates the manifest's providers
 * (Firebase, Facebook, TedPermission) before Application.onCreate, Robolectric 4.18.1 does not.
 * It also points the app's web API and the tracker's and reporter's endpoints at the stub server.
 */
public class TestApp extends MyApplication {

    @Override
    public void onCreate() {
        StubServerSupport.pointAppAtServer();
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers.clone();
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo p : providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> c = (Class<? extends ContentProvider>) Class.forName(p.name);
                Robolectric.buildContentProvider(c).create(p);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
