/*
 * Measures the data partition with StatFs, turning block count times block size into gibibytes.
 * The percentage divides the free figure by the total.
 */
package app.report.util;

import android.os.Environment;
import android.os.StatFs;

public final class DiskSpace {
   public static double getFreeSpaceGb() {
      StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
      long blockSize = statFs.getBlockSize();
      long availableBlocks = statFs.getAvailableBlocks();
      // For example, 1048576 available blocks of 4096 bytes are 4294967296 bytes, which is 4.0 GB.
      return (double)availableBlocks * blockSize / 1024.0D / 1024.0D / 1024.0D;
   }

   public static double getFreeSpacePercent() {
      return getFreeSpaceGb() / getTotalSpaceGb() * 100.0D;
   }

   public static double getTotalSpaceGb() {
      StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
      long blockSize = statFs.getBlockSize();
      long blockCount = statFs.getBlockCount();
      return (double)blockCount * blockSize / 1024.0D / 1024.0D / 1024.0D;
   }
}
