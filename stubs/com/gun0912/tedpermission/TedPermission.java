/*
 * Stand-in for com.gun0912.tedpermission.TedPermission of TedPermission 2.x, whose with(context)
 * API the app calls (BaseWebView, MainActivity, TeltetoWebChromeClient); 2.x is not served. It
 * hands on to the served tedpermission 3.3.0 PermissionBuilder, so the real permission check runs
 * (TedPermissionActivity) and the PermissionListener hears granted or denied from it.
 * The served artifact has no class of this name, so nothing is overwritten.
 */
package com.gun0912.tedpermission;

import android.content.Context;

import com.gun0912.tedpermission.provider.TedPermissionProvider;

public class TedPermission {

    public static Builder with(Context context) {
        // The 3.x builder takes its context from its provider; the context given here stands in
        // when the provider has not set one.
        if (TedPermissionProvider.context == null && context != null) {
            TedPermissionProvider.context = context.getApplicationContext();
        }
        return new Builder();
    }

    public static class Builder extends PermissionBuilder<Builder> {

        public void check() {
            checkPermissions();
        }
    }
}
