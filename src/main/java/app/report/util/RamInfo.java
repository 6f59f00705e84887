/*
 * Reports memory in mebibytes. Free RAM comes from ActivityManager.MemoryInfo and total RAM from
 * the first line of /proc/meminfo, with -1 returned when a read fails.
 */
package app.report.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class RamInfo {
   public static double getFreeRamMb(Context context) {
      long availMem;
      try {
         ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
         ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
         activityManager.getMemoryInfo(memoryInfo);
         availMem = memoryInfo.availMem;
      } catch (Throwable error) {
         return -1.0D;
      }

      return availMem / 1024.0D / 1024.0D;
   }

   public static double getFreeRamPercent(Context context) {
      // For example, 950 MB free of 3800 MB total gives 25.0.
      return getFreeRamMb(context) / getTotalRamMb() * 100.0D;
   }

   public static double getTotalRamMb() {
      try {
         BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
         // The first line has the form "MemTotal: 3891204 kB". Splitting on whitespace puts the kB
         // count at index 1, so 3891204 kB becomes 3800.0 MB.
         long totalBytes = Integer.parseInt(reader.readLine().split("\\s+")[1]) * 1024L;
         reader.close();
         return totalBytes / 1024.0D / 1024.0D;
      } catch (IOException error) {
         return -1.0D;
      }
   }
}
