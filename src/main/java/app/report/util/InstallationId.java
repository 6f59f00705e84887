/*
 * Gives each app installation a random UUID, kept in a file under the app's files directory.
 * getInstallationId creates the file on first use, reads it back and caches the text in a static
 * field. Because the method is synchronized, concurrent first calls cannot both write the file.
 */
package app.report.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
   public static String installationId;

   public static String readInstallationFile(File file) throws IOException {
      RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
      byte[] bytes = new byte[(int)randomAccessFile.length()];

      try {
         randomAccessFile.readFully(bytes);
      } finally {
         randomAccessFile.close();
      }

      // The bytes are decoded with the platform default charset, the same one getBytes used when
      // writing them.
      return new String(bytes);
   }

   public static void writeInstallationFile(File file) throws IOException {
      FileOutputStream stream = new FileOutputStream(file);

      try {
         stream.write(UUID.randomUUID().toString().getBytes());
      } finally {
         stream.close();
      }

   }

   public static synchronized String getInstallationId(Context context) {
      if(installationId == null) {
         File file = new File(context.getFilesDir(), "MOBILE_REPORT_LIBRARY_INSTALLATION");

         try {
            if(!file.exists()) {
               writeInstallationFile(file);
            }

            installationId = readInstallationFile(file);
         } catch (Exception ignored) {
            ;
         }
      }

      return installationId;
   }
}
