/*
 * Keys of a crash report; CrashData iterates them in this declaration order. CrashReportBuilder
 * fills the double-underscore keys with device and app state. Both the builder and MobileReport
 * set SERVICE and KEY.
 */
package app.report.util;

public enum ReportField {
   SERVICE,
   KEY,
   HOST,
   REFERER,
   __REPORT_LIB_VERSION,
   __OS,
   __NETWORK,
   __APP_VERSION_NAME,
   __PACKAGE_NAME,
   __PHONE_MODEL_ID,
   __BRAND,
   __CPU_ABI,
   __CPU_ABI2,
   __DISPLAY,
   __SDK_VERSION,
   __FREE_RAM_PERCENT,
   __FREE_RAM_SIZE,
   __TOTAL_RAM_SIZE,
   __FREE_SPACE_PERCENT,
   __FREE_SPACE_SIZE,
   __TOTAL_SPACE_SIZE,
   __STACK_TRACE,
   __NATIVE_STACK_TRACE,
   __APP_START_DATE,
   __APP_CRASH_DATE,
   __INSTALLATION_ID,
   __DEVICE_FEATURES,
   __ENVIRONMENT,
   __APP_VERSION_CODE,
   __USER_CUSTOM_DATA,
   __UI_ORIENTATION,
   __BATTERY_STATUS,
   __PLUGGED_IN,
   __DEBUGGER_ATTACHED,
   __REPORT_LOCALE,
   __TIME_ZONE,
   __SCREEN_WIDTH,
   __SCREEN_HEIGHT,
   __SCREEN_BRIGHTNESS,
   __UPTIME,
   __CURRENCY,
   __PROXIMITY_SENSOR_ENABLED,
   __CUSTOM_LOG_DATA,
   ADFIT_ACTS_PACKAGE_NAME,
   ADFIT_ACTS_APP_VERSION_NAME;
}
