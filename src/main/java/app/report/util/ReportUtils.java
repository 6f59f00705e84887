/*
 * Helpers for the reporting code: permission checks, reading the host app's version name, and
 * quiet closing. MobileReport.initialize relies on requirePermission. When a permission is
 * missing, requirePermission shows an error dialog built on the given context and returns false
 * instead of throwing.
 */
package app.report.util;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.Closeable;
import java.io.IOException;

public class ReportUtils {
   public static boolean hasPermission(Context context, String permission) {
      // checkCallingOrSelfPermission also passes when this process itself holds the permission,
      // not only an incoming IPC caller.
      return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
   }

   public static String getAppVersion(Context context) {
      // The cast requires the application context to be an Application instance.
      Application application = (Application)context.getApplicationContext();
      PackageManager packageManager = application.getPackageManager();
      String versionName = null;
      try {
         // Any failure in the package lookup is swallowed, and null is returned.
         versionName = packageManager.getPackageInfo(application.getPackageName(), 0).versionName;
      } catch (Exception ignored) {
      }

      return versionName;
   }

   public static boolean requirePermission(Context context, String permission) {
      if(hasPermission(context, permission)) {
         return true;
      } else {
         String message = new StringBuilder().append("Library requires permission ").append(permission).append("\nPlease add a \"uses-permission\"").append(" element in the ").append("\"AndroidManifest.xml\" />").toString();
         AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
         dialogBuilder.setTitle("Error");
         dialogBuilder.setMessage(message);
         dialogBuilder.create().show();
         return false;
      }
   }

   public static void closeQuietly(Closeable closeable) {
      // An instanceof test on a Closeable parameter is false only for null, so it acts as a null
      // check.
      if(closeable instanceof Closeable) {
         try {
            closeable.close();
         } catch (IOException ignored) {
         }
      }
   }
}
