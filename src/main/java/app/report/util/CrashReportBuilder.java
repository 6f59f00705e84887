/*
 * Assembles a CrashData report for a throwable. It records the service, library version, error
 * key, optional referer host and stack trace, along with device and app state: memory, disk,
 * battery, screen, network, locale, uptime and the recent breadcrumbs. It reads the context and
 * start time given at construction, plus the service, referer and customData fields set
 * beforehand. buildCrashData returns null when the stack trace lacks the SDK package prefix. A
 * failure partway through is logged, and the fields gathered so far are returned.
 */
package app.report.util;

import app.report.core.MobileReport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class CrashReportBuilder {
   public final Context context;
   /**
    * When non-empty, this map is serialized as one JSON object into __USER_CUSTOM_DATA.
    */
   public Map<String, String> customData = null;
   /**
    * A URL. When it is set, its host goes into the report, and getErrorKey checks the stack frames
    * for web view classes.
    */
   public String referer = null;
   public String service = null;
   /**
    * The app start time, written in RFC 3339 form as __APP_START_DATE.
    */
   public final Time time;

   public CrashReportBuilder(Context context, Time time) {
      this.context = context;
      this.time = time;
   }

   /**
    * Chooses the report's KEY. With a referer set, any stack frame whose class name contains
    * webkit or webview, ignoring case, gives the web view key. Otherwise the throwable's type
    * picks the null-pointer, out-of-memory or general key. For example, with a referer, an NPE
    * thrown inside a WebView class gets the web view key, not the null-pointer one.
    */
   public final String getErrorKey(Throwable throwable) {
      String result = null;
      String key = result;
      if(this.referer != null) {
         StackTraceElement[] elements = throwable.getStackTrace();
         int length = elements.length;
         int index = 0;

         while(true) {
            // key is reset to null on every pass, so finishing the frames without a match leaves
            // it null for the type checks below.
            key = result;
            if(index >= length) {
               break;
            }

            StackTraceElement element = elements[index];
            if(element.getClassName().toLowerCase().contains("webkit") || element.getClassName().toLowerCase().contains("webview")) {
               key = "AND_JAVA_WEBVIEW_ERROR";
               break;
            }

            ++index;
         }
      }

      result = key;
      if(key == null) {
         if(throwable instanceof NullPointerException) {
            result = "AND_JAVA_NULL_POINTER_ACCESS";
         } else if(throwable instanceof OutOfMemoryError) {
            result = "AND_JAVA_OUT_OF_MEMORY";
         } else {
            result = "AND_JAVA_GENERAL_ERROR";
         }
      }

      return result;
   }

   /**
    * Returns empty text when there is no referer and null for a malformed URL. buildCrashData
    * treats both as absent through TextUtils.isEmpty.
    */
   public final String getHost() {
      if(this.referer == null) {
         return "";
      } else {
         String host;
         try {
            host = (new URL(this.referer)).getHost();
         } catch (MalformedURLException error) {
            Log.d("MobileReportLib", "[getHost] " + error.getLocalizedMessage());
            host = null;
         }

         return host;
      }
   }

   /**
    * A connected network whose type name is MOBILE reports mobile, and any other connected type,
    * Ethernet for example, reports wifi. Without a context, manager or connected network, it
    * returns descriptive text instead.
    */
   @SuppressLint({"MissingPermission"})
   public final String getNetworkType() {
      if(this.context == null) {
         return "Context was not given";
      } else {
         ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
         if(connectivityManager == null) {
            return "Couldn\'t get the connection manager";
         } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isConnected()) {
               return networkInfo.getTypeName().equals("MOBILE")?"mobile":"wifi";
            } else {
               return "No network activated";
            }
         }
      }
   }

   /**
    * Appends printStackTrace output for the throwable, then for its cause, and so on until
    * getCause returns null.
    */
   public static String stackTraceToString(Throwable throwable) {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);

      while(throwable != null) {
         throwable.printStackTrace(printWriter);
         throwable = throwable.getCause();
      }

      printWriter.close();
      return stringWriter.toString();
   }

   /**
    * A null throwable still yields a device-only report, with no KEY, host or stack trace.
    */
   public CrashData buildCrashData(Throwable throwable) {
      CrashData data = new CrashData();

      try {
         // These three fields go in before any step that can fail, so even the catch path returns
         // them.
         data.put(ReportField.SERVICE, this.service);
         data.put(ReportField.__REPORT_LIB_VERSION, MobileReport.getInstance().getVersion());
         data.put(ReportField.__OS, "android");
         if(throwable != null) {
            // only errors raised from the SDK's own package are reported
            if(stackTraceToString(throwable).indexOf("com.kakao.ad") == -1) {
               // Callers get null here. MobileReport then sends nothing.
               return null;
            }

            data.put(ReportField.KEY, this.getErrorKey(throwable));
            String host = this.getHost();
            // HOST and REFERER are added together, and only when a host was parsed.
            if(!TextUtils.isEmpty(host)) {
               data.put(ReportField.HOST, host);
               data.put(ReportField.REFERER, this.referer);
            }

            data.put(ReportField.__STACK_TRACE, stackTraceToString(throwable));
         }

         if(this.customData != null && this.customData.size() > 0) {
            data.put(ReportField.__USER_CUSTOM_DATA, (new JSONObject(this.customData)).toString());
         }

         data.put(ReportField.__PACKAGE_NAME, "com.kakao.ad.tracker");
         data.put(ReportField.__APP_START_DATE, this.time.format3339(false));
         data.put(ReportField.__PHONE_MODEL_ID, Build.MODEL);
         data.put(ReportField.__BRAND, Build.BRAND);
         data.put(ReportField.__SDK_VERSION, Build.VERSION.RELEASE);
         data.put(ReportField.__CPU_ABI, Build.CPU_ABI);
         // CPU_ABI2 exists only from API level 8 (FROYO).
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            data.put(ReportField.__CPU_ABI2, Build.CPU_ABI2);
         }

         data.put(ReportField.__DISPLAY, Build.DISPLAY);
         // Any orientation other than portrait, including undefined, is reported as Landscape.
         if(this.context.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            data.put(ReportField.__UI_ORIENTATION, "Portrait");
         } else {
            data.put(ReportField.__UI_ORIENTATION, "Landscape");
         }

         // Each value is formatted to one decimal place. For example, 950 MB free of 3800 MB total
         // gives 25.0%.
         data.put(ReportField.__FREE_RAM_PERCENT, String.format("%.1f%%", RamInfo.getFreeRamPercent(this.context)));
         data.put(ReportField.__FREE_RAM_SIZE, String.format("%.1f MB", RamInfo.getFreeRamMb(this.context)));
         data.put(ReportField.__TOTAL_RAM_SIZE, String.format("%.1f MB", RamInfo.getTotalRamMb()));
         data.put(ReportField.__FREE_SPACE_PERCENT, String.format("%.1f%%", DiskSpace.getFreeSpacePercent()));
         data.put(ReportField.__FREE_SPACE_SIZE, String.format("%.1f GB", DiskSpace.getFreeSpaceGb()));
         data.put(ReportField.__TOTAL_SPACE_SIZE, String.format("%.1f GB", DiskSpace.getTotalSpaceGb()));
         // The crash date is taken now, while the app start date comes from the Time passed to the
         // constructor.
         Time now = new Time();
         now.setToNow();
         data.put(ReportField.__APP_CRASH_DATE, now.format3339(false));
         data.put(ReportField.__INSTALLATION_ID, InstallationId.getInstallationId(this.context));
         data.put(ReportField.__DEVICE_FEATURES, unnamed.DeviceFeatures.collect(this.context));
         data.put(ReportField.__ENVIRONMENT, unnamed.ReflectionCollector.collectConstants(Environment.class));
         // These are fixed strings. The host app's own version name is recorded separately in
         // ADFIT_ACTS_APP_VERSION_NAME below.
         data.put(ReportField.__APP_VERSION_NAME, "0.3.2");
         data.put(ReportField.__NETWORK, this.getNetworkType());
         data.put(ReportField.__APP_VERSION_CODE, "1");
         // BATTERY_CHANGED is sticky, so registering a null receiver just returns the last intent
         // without subscribing. For example, level 45 and scale 50 give 0.9, formatted as 90.0%.
         Intent batteryIntent = this.context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
         int level = batteryIntent.getIntExtra("level", -1);
         int scale = batteryIntent.getIntExtra("scale", -1);
         // -1 from either extra means the intent lacked it, and N/A is reported.
         if(level != -1 && scale != -1) {
            float batteryRatio = (float)level / (float)scale;
            data.put(ReportField.__BATTERY_STATUS, String.format("%.1f%%", batteryRatio * 100.0F));
         } else {
            data.put(ReportField.__BATTERY_STATUS, "N/A");
         }

         int plugged = this.context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED")).getIntExtra("plugged", -1);
         // Only AC and USB count as plugged in. Any other value, including -1 for a missing extra,
         // reports No.
         if(plugged != BatteryManager.BATTERY_PLUGGED_AC && plugged != BatteryManager.BATTERY_PLUGGED_USB) {
            data.put(ReportField.__PLUGGED_IN, "No");
         } else {
            data.put(ReportField.__PLUGGED_IN, "Yes");
         }

         if(Debug.isDebuggerConnected()) {
            data.put(ReportField.__DEBUGGER_ATTACHED, "Yes");
         } else {
            data.put(ReportField.__DEBUGGER_ATTACHED, "No");
         }

         data.put(ReportField.__REPORT_LOCALE, this.context.getApplicationContext().getResources().getConfiguration().locale.getDisplayName());
         data.put(ReportField.__TIME_ZONE, TimeZone.getTimeZone(TimeZone.getDefault().getID()).getDisplayName());
         DisplayMetrics metrics = new DisplayMetrics();
         ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
         data.put(ReportField.__SCREEN_WIDTH, Integer.toString(metrics.widthPixels));
         data.put(ReportField.__SCREEN_HEIGHT, Integer.toString(metrics.heightPixels));
         // The value is -1 when the setting is missing. For example, a raw 128 gives 128 / 256 *
         // 100 = 50.0%, and -1 gives -0.4%.
         int brightness = Settings.System.getInt(this.context.getContentResolver(), "screen_brightness", -1);
         float brightnessPercent = (float)(brightness / 256.0D * 100.0D);
         data.put(ReportField.__SCREEN_BRIGHTNESS, String.format("%.1f%%", brightnessPercent));
         // Uptime is measured since boot, and the day count wraps at 365. For example, 90061000 ms
         // is 1 day, 1 hour and 1 minute, formatted as 01 days 01:01.
         long elapsed = SystemClock.elapsedRealtime();
         long days = elapsed / DateUtils.DAY_IN_MILLIS % 365L;
         long hours = elapsed / DateUtils.HOUR_IN_MILLIS % 24L;
         long minutes = elapsed / DateUtils.MINUTE_IN_MILLIS % 60L;
         data.put(ReportField.__UPTIME, String.format("%02d days %02d:%02d", days, hours, minutes));
         NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
         // This is the currency symbol of the default locale.
         data.put(ReportField.__CURRENCY, currencyFormat.getCurrency().getSymbol());
         // Yes means the device has a default proximity sensor, whether or not that sensor is in
         // use.
         if(((SensorManager)this.context.getSystemService("sensor")).getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
            data.put(ReportField.__PROXIMITY_SENSOR_ENABLED, "Yes");
         } else {
            data.put(ReportField.__PROXIMITY_SENSOR_ENABLED, "No");
         }

         // Only breadcrumbs from the last three minutes are included, as filtered by
         // getEntriesText.
         data.put(ReportField.__CUSTOM_LOG_DATA, BreadcrumbLog.getEntriesText());
         data.put(ReportField.ADFIT_ACTS_PACKAGE_NAME, this.context.getPackageName());
         String appVersion = ReportUtils.getAppVersion(this.context);
         // getAppVersion returns null when the package lookup fails.
         if(appVersion == null) {
            appVersion = "not set";
         }

         data.put(ReportField.ADFIT_ACTS_APP_VERSION_NAME, appVersion);
         return data;
      } catch (Throwable error) {
         Log.e("MobileReportLib", "[createCrashData] " + error.getMessage());
         return data;
      }
   }

   /**
    * MobileReport.initialize calls this. The value lands in SERVICE for every report built
    * afterwards.
    */
   public void setService(String service) {
      this.service = service;
   }
}
