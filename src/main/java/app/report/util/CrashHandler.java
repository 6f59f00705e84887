/*
 * A process-wide uncaught exception handler. install saves the current default handler and puts
 * this singleton in its place. On a crash, it builds and sends a report through ReportCore, then
 * hands the exception to the saved handler so the normal crash behaviour still follows.
 */
package app.report.util;

import android.content.Context;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
   public static CrashHandler instance = new CrashHandler();
   public Thread.UncaughtExceptionHandler previousHandler;

   public static CrashHandler getInstance() {
      return instance;
   }

   public void install(Context context) {
      this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(this);
   }

   @Override
   public void uncaughtException(Thread thread, Throwable throwable) {
      try {
         ReportCore core = ReportCore.getInstance();
         core.send(core.getBuilder().buildCrashData(throwable));
      } catch (Throwable ignored) {
         ;
      }

      if(this.previousHandler != null) {
         this.previousHandler.uncaughtException(thread, throwable);
      }

   }
}
