/*
 * A logging interface whose static helpers send error and warning messages, with an optional
 * throwable, to the ANDROID sink at the matching android.util.Log priority.
 */
package app.report.log;

import android.util.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Logger {
   /**
    * priority takes the android.util.Log level constants, such as Log.ERROR or Log.WARN.
    */
   void log(int priority, @NotNull String message, @Nullable Throwable throwable);

   /** The sink the static calls below write to: android.util.Log under the tracker's tag. */
   Logger ANDROID = (priority, message, throwable) -> Log.println(priority, "AdTracker",
         throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));

   /**
    * The overloads without a throwable pass null, and the sink prints that as the bare message
    * with no stack trace.
    */
   static void error(@NotNull String message) {
      ANDROID.log(Log.ERROR, message, null);
   }

   static void error(@NotNull String message, @Nullable Throwable throwable) {
      ANDROID.log(Log.ERROR, message, throwable);
   }

   static void warn(@NotNull String message) {
      ANDROID.log(Log.WARN, message, null);
   }

   static void warn(@NotNull String message, @Nullable Throwable throwable) {
      ANDROID.log(Log.WARN, message, throwable);
   }
}
