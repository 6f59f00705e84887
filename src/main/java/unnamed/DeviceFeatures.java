package unnamed;

import android.content.Context;
import android.content.pm.FeatureInfo;

/**
 * The device's system features for a crash record, one a line.
 */
public final class DeviceFeatures {
   /**
    * The OpenGL ES entry has no name and is written as its version. Empty when the package manager
    * lists no features (it may answer null).
    */
   public static String collect(Context context) {
      StringBuilder result = new StringBuilder();
      FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
      if(features == null) {
         return "";
      }

      for(FeatureInfo feature : features) {
         if(feature.name != null) {
            result.append(feature.name);
         } else {
            // A FeatureInfo without a name describes OpenGL ES; reqGlEsVersion 0x30000 prints as
            // "3.0".
            result.append("glEsVersion = ").append(feature.getGlEsVersion());
         }
         // Every entry ends with a newline, the last one included.
         result.append('\n');
      }

      return result.toString();
   }
}
