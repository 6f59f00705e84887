/*
 * Application object that sets up process-wide services once at startup. It publishes itself and
 * shared Volley, image-cache and cookie objects through static fields. It also turns on crash
 * reporting, initialises the ad tracker once, and sets up the preference and push-box singletons.
 * It then restores a saved token when auto-login is on. It keeps the unread push count, and each
 * change to it is pushed to every registered listener. Its own listener broadcasts the count to
 * the launcher icon badge. checkSessionCookie copies a JSESSIONID cookie from API headers into the
 * WebView cookie store.
 */
package com.telteto.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kakao.ad.tracker.KakaoAdTracker;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.database.DataContext;
import com.telteto.android.database.PushBoxManager;
import com.telteto.android.network.image.BitmapLruImageCache;
import com.telteto.android.network.image.DiskLruImageCache;
import com.telteto.android.network.image.ImageCacheManager;
import com.telteto.android.utils.CustomLog;
import com.telteto.android.utils.PackageUtil;

import java.util.ArrayList;
import java.util.Map;

public class MyApplication extends MultiDexApplication implements DataContext {

    public static final String COOKIE_KEY = "Cookie";
    public static final String SESSION_COOKIE = "JSESSIONID";
    public static final String SET_COOKIE_KEY = "Set-Cookie";

    /**
     * These stay null until onCreate and initImageCaches run.
     */
    public static RequestQueue requestQueue;
    public static ImageLoader imageLoader;
    public static BitmapLruImageCache bitmapCache;
    public static DiskLruImageCache diskCache;
    public static ImageCacheManager imageCacheManager;

    public static MyApplication instance;
    public static Context appContext;
    /**
     * Filled by restoreToken only while it is empty and auto-login is on.
     */
    public static String _token;

    public int pushCount = 0;

    // 알림뱃지 갱신 위해서
    public interface OnBadgeCountChangeListener {
        public void onBadgeCountChanged();
    }

    /**
     * Plain ArrayList with no locking, so it should only be touched from one thread. add and
     * remove filter duplicates by equals.
     */
    public ArrayList<OnBadgeCountChangeListener> badgeListeners = new ArrayList<OnBadgeCountChangeListener>();

    // Badge count 갱신 부분
    public OnBadgeCountChangeListener badgeListener = new OnBadgeCountChangeListener() {
        @Override
        public void onBadgeCountChanged() {
            int count = ((MyApplication)MyApplication.this.getApplicationContext()).getPushCount();
            updateIconBadge(count);
        }
    };

    @Override
    public int getPushCount() {
        return pushCount;
    }

    @Override
    public void setPushCount(int count) {
        this.pushCount = count;
        // Listeners run synchronously on the caller's thread before setPushCount returns.
        notifyBadgeListeners();
    }

    /**
     * AppIconBadge 정보를 갱신하기 위해 전체 등록된 Listener의 OnBadgeCountChanged()를 호출한다.
     */
    public final void notifyBadgeListeners() {
        // An exception from one listener ends the loop, so later listeners miss that change. A
        // listener that removes itself while being notified causes a
        // ConcurrentModificationException, which is caught here.
        try {
            for (OnBadgeCountChangeListener listener:badgeListeners) {
                listener.onBadgeCountChanged();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateIconBadge(int count) {

        String launchClass = PackageUtil.getLauncherClassName(this);
        // Broadcasts the count together with the package and launcher class, so a receiver can
        // tell which icon to badge.
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

        badgeIntent.putExtra("badge_count", count);
        badgeIntent.putExtra("badge_count_package_name", getPackageName());
        badgeIntent.putExtra("badge_count_class_name", launchClass);
        sendBroadcast(badgeIntent);
    }

    public void addOnBadgeCountChangeListener(OnBadgeCountChangeListener listener) {
        if (!badgeListeners.contains(listener)) {
            badgeListeners.add(listener);
        }
    }

    public void removeOnBadgeCountChangeListener(OnBadgeCountChangeListener listener) {
        if (badgeListeners.contains(listener)) {
            badgeListeners.remove(listener);
        }
    }

    public static MyApplication get() {
        return instance;
    }

    public static Context getContext(){
        return appContext;
    }

    /**
     * Holds the last JSESSIONID cookie seen by checkSessionCookie, or "" before any arrives.
     */
    public static String mycookie = "";

    public static RequestQueue get_sharedReqQueue() {
        return requestQueue;
    }

    public static ImageCacheManager get_sharedImageCacheManager() {
        return imageCacheManager;
    }

    public static ImageLoader get_sharedImgLoader() {
        return imageLoader;
    }

    public static BitmapLruImageCache get_sharedImgCache() {
        return bitmapCache;
    }

    static {
        // Runs at class load, before any Volley queue exists, so Volley's debug logging stays off.
        VolleyLog.DEBUG = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CustomLog.i("Application Init");
        // Set first so that code run by the later steps can already reach the static accessors.
        instance = this;
        appContext = this;

        // Must exist before initImageCaches, which hands this queue to the ImageLoader.
        requestQueue = Volley.newRequestQueue(this);


        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);

        //카카오 픽셀 초기화
        if(!KakaoAdTracker.isInitialized()) {
            CustomLog.d("KakaoAdTracker.isInitialized().");
            KakaoAdTracker.getInstance().init(getApplicationContext(), getString(R.string.kakao_ad_track_id));
        }

        this.initImageCaches();

        // Passing the context creates the preference singleton. restoreToken and other callers
        // then use the no-argument getInstance, so this call must come before them.
        TeltetoPreferenceManager.getInstance(MyApplication.this);

        PushBoxManager.getInstance(this, this);

        // Registers the launcher-badge listener, so every setPushCount call updates the icon.
        addOnBadgeCountChangeListener(badgeListener);


        restoreToken();
    }

    public final void restoreToken() {
        // A token already set in memory is never overwritten.
        if (TextUtils.isEmpty(_token)) {
            boolean isAutoLogin = TeltetoPreferenceManager.getInstance().getAutoLogin();
            if(isAutoLogin){
                _token = TeltetoPreferenceManager.getInstance().getUserToken();
            }
        }
    }

    public final void initImageCaches() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int memory = activityManager.getMemoryClass();
        // The memory class is in megabytes and half of it goes to bitmaps. For example 256 MB
        // gives 1024*1024*256/2 = 134,217,728 bytes. The int product overflows once the memory
        // class reaches 2048.
        int cacheSize = (1024*1024*memory)/2;
        bitmapCache = new BitmapLruImageCache(cacheSize);
        // The disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes, stored as PNG at
        // quality 100.
        diskCache = new DiskLruImageCache(this, "CTK", 100 * 1024 * 1024, Bitmap.CompressFormat.PNG, 100);
        // The manager sits over both caches, so ImageLoader requests check them before going to
        // the network.
        imageCacheManager = new ImageCacheManager(this, diskCache, bitmapCache);
        imageLoader = new ImageLoader(requestQueue, imageCacheManager);
    }

    public final void checkSessionCookie(Map<String, String> headers) {
        // Only a Set-Cookie value that starts with JSESSIONID is copied. Other cookies in the
        // headers are ignored.
        if (headers.containsKey("Set-Cookie")&& headers.get("Set-Cookie").startsWith("JSESSIONID")) {
            String cookie = headers.get("Set-Cookie");
            if (cookie.length() > 0) {
                CookieManager cookieManager = CookieManager.getInstance();
                mycookie = cookie;
                // createInstance must run before CookieSyncManager.getInstance, which otherwise
                // throws IllegalStateException.
                CookieSyncManager.createInstance(getApplicationContext()).sync();
                // Stores the cookie under the API address, so WebViews loading that address send
                // the same session as the native requests.
                cookieManager.setCookie(GlobalAppDefine.API_ADDRESS, cookie);
                CookieSyncManager.getInstance().sync();
            }
        }
    }
}
