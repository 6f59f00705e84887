package com.kakao.ad.tracker;

import ad.journal.AdTracker;
import app.device.AppContext;
import app.report.core.MobileReport;

import android.content.Context;

/**
 * The tracker's public face. init sets up the app context and the crash reporter for the tracker,
 * then creates the AdTracker, which sends AppInstall on the app's first run and AppLaunch after.
 */
public final class KakaoAdTracker {
   public static volatile KakaoAdTracker instance = null;
   /**
    * Volatile, so isInitialized on another thread sees the tracker once init has set it.
    */
   public volatile AdTracker tracker = null;

   /**
    * Double-checked lazy creation, like MobileReport's.
    */
   public static KakaoAdTracker getInstance() {
      if(instance == null) {
         synchronized(KakaoAdTracker.class) {
            if(instance == null) {
               instance = new KakaoAdTracker();
            }
         }
      }

      return instance;
   }

   public static boolean isInitialized() {
      // This creates the singleton if needed, and is true only after init has set the tracker.
      return getInstance().tracker != null;
   }

   /**
    * The reporter comes first, so failures while the tracker starts are already reported.
    */
   public synchronized void init(Context context, String trackId) {
      // Every part gets the application context, so no activity is kept. Because the method is
      // synchronized, a second init waits for the first and then replaces the tracker.
      Context application = context.getApplicationContext();
      AppContext.init(application);
      MobileReport.getInstance().initialize(application, "KakaoAdTracker");
      this.tracker = new AdTracker(trackId);
   }
}
