/*
 * A process-wide, lazily created singleton that is the entry point for crash reporting. initialize
 * must come first: until it succeeds, every other public call is a silent no-op. After that,
 * breadcrumb text goes to BreadcrumbLog, and caught exceptions or pending reports go to
 * ReportCore. Failures inside these calls are caught and logged under the MobileReportLib tag
 * rather than reaching the caller. initialize throws IllegalArgumentException for a null context
 * or an empty service name.
 */
package app.report.core;

import app.report.util.BreadcrumbLog;
import app.report.util.CrashData;
import app.report.util.ReportCore;
import app.report.util.ReportField;
import app.report.util.ReportUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class MobileReport {
   /**
    * It is volatile so that the double-checked lock in getInstance publishes a fully built
    * instance to other threads.
    */
   public static volatile MobileReport instance = null;
   /**
    * It becomes true only at the end of a successful initialize and gates every other public call.
    */
   public boolean initialized = false;

   public static MobileReport getInstance() {
      if(instance == null) {
         synchronized(MobileReport.class) {
            if(instance == null) {
               instance = new MobileReport();
            }
         }
      }

      return instance;
   }

   public void addLogData(String text) {
      if(this.initialized) {
         try {
            BreadcrumbLog.addEntry(text);
         } catch (Throwable error) {
            Log.e("MobileReportLib", "[addLogData] " + error.getLocalizedMessage());
         }

      }
   }

   public String getVersion() {
      // CrashReportBuilder stores this fixed string as the report library version in each report.
      return "2.0.7-v7a";
   }

   public void initialize(Context context, String serviceName) {
      // A call made after a successful initialize returns at once, so a different service name
      // passed later has no effect.
      if(!this.initialized) {
         if(context == null) {
            throw new IllegalArgumentException("Application is required");
         } else if(!TextUtils.isEmpty(serviceName)) {
            // When a permission is missing, ReportUtils shows an error dialog and the method
            // returns without throwing, leaving the library uninitialized.
            if(ReportUtils.requirePermission(context, "android.permission.INTERNET")) {
               if(ReportUtils.requirePermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                  try {
                     // The order matters: init with the context, set the service on the builder,
                     // then start. clearEntries creates the breadcrumb list before initialized
                     // flips, so addLogData never runs against a list that was never created.
                     ReportCore.getInstance().init(context);
                     ReportCore.getInstance().getBuilder().setService(serviceName);
                     ReportCore.getInstance().start();
                     BreadcrumbLog.clearEntries();
                     this.initialized = true;
                  } catch (Throwable error) {
                     // Any failure here leaves initialized false, so later calls stay no-ops and a
                     // new initialize can be attempted.
                     Log.e("MobileReportLib", "[initializeLibrary] " + error.getLocalizedMessage());
                  }

               }
            }
         } else {
            throw new IllegalArgumentException("The service name for reporting is required");
         }
      }
   }

   public void reportException(Throwable throwable) {
      this.reportExceptionAs(throwable, null);
   }

   public void reportExceptionAs(Throwable throwable, String serviceName) {
      if(this.initialized) {
         if(throwable != null) {
            try {
               ReportCore core = ReportCore.getInstance();
               CrashData crashData = core.getBuilder().buildCrashData(throwable);
               // buildCrashData returns null when the stack trace lacks the SDK package prefix,
               // and then nothing is sent.
               if(crashData == null) {
                  return;
               }

               // An empty or null service name keeps the service that initialize set on the
               // builder.
               if(!TextUtils.isEmpty(serviceName)) {
                  crashData.put(ReportField.SERVICE, serviceName);
               }

               // This overwrites the key chosen by getErrorKey, marking the report as an exception
               // the app caught itself.
               crashData.put(ReportField.KEY, "AND_CUSTOM_CAUGHT_EXCEPTION");
               core.send(crashData);
            } catch (Throwable error) {
               Log.e("MobileReportLib", "[sendCrashReport] " + error.getLocalizedMessage());
            }

         }
      }
   }

   public void sendPendingCrashReports() {
      if(this.initialized) {
         try {
            ReportCore.getInstance().send(null);
         } catch (Throwable error) {
            Log.e("MobileReportLib", "[sendPendingCrashReport] " + error.getLocalizedMessage());
         }

      }
   }
}
