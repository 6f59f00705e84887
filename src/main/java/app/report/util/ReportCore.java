package app.report.util;

import android.content.Context;
import android.os.Looper;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps crash records pending in the app's files directory and posts them, one JSON object per
 * request, to the reporter's endpoint; a record is dropped only once the endpoint accepted it.
 */
public final class ReportCore {
   /** The reporter's endpoint; a run may point it elsewhere. */
   public static volatile String reportUrl = "https://report.example/report";

   public static volatile ReportCore instance = null;
   public Context context;
   public CrashReportBuilder builder;
   public File pendingDir;

   /** Sends started on the main thread run here, one at a time. */
   public final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
      Thread thread = new Thread(runnable, "MobileReportSender");
      thread.setDaemon(true);
      return thread;
   });

   public static ReportCore getInstance() {
      // Double-checked: the volatile field lets the unsynchronized read see a fully built
      // instance.
      if(instance == null) {
         synchronized(ReportCore.class) {
            if(instance == null) {
               instance = new ReportCore();
            }
         }
      }

      return instance;
   }

   /**
    * The builder's start date is the time of this call.
    */
   public void init(Context context) {
      // Only the application context is kept, so the singleton holds no activity.
      this.context = context.getApplicationContext();
      Time startTime = new Time();
      startTime.setToNow();
      this.builder = new CrashReportBuilder(this.context, startTime);
      this.pendingDir = new File(this.context.getFilesDir(), "mobile_report_pending");
      // The result is not checked. If the folder is missing, keep fails on the write and send logs
      // the error.
      this.pendingDir.mkdirs();
   }

   public CrashReportBuilder getBuilder() {
      return this.builder;
   }

   public void start() {
      CrashHandler.getInstance().install(this.context);
   }

   /**
    * Keeps the record (when not null) pending, then posts every pending record, oldest first.
    * On the main thread the posting runs on the sender thread, elsewhere on the calling thread.
    */
   public void send(CrashData data) {
      if(data != null) {
         try {
            this.keep(data);
         } catch (Exception error) {
            // A record that cannot be kept is lost, but older pending records are still posted.
            Log.e("MobileReportLib", "[keepCrashReport] " + error.getLocalizedMessage());
         }
      }

      // Network I/O may not run on the main thread, so there it is handed to the sender.
      if(Looper.myLooper() == Looper.getMainLooper()) {
         this.sender.execute(this::sendPending);
      } else {
         this.sendPending();
      }
   }

   /** Written under a temporary name and then renamed, so a send never reads half a record. */
   public void keep(CrashData data) throws IOException, JSONException {
      JSONObject json = new JSONObject();
      for(Map.Entry<ReportField, String> field : data.entrySet()) {
         json.put(field.getKey().name(), field.getValue());
      }

      // The time is zero-padded to 13 digits so names sort in time order; for example, 42 ms
      // becomes 0000000000042-<uuid>. The UUID keeps two records written in the same millisecond
      // apart.
      String name = String.format("%013d-%s", System.currentTimeMillis(), UUID.randomUUID());
      File temp = new File(this.pendingDir, name + ".tmp");
      OutputStream stream = new FileOutputStream(temp);
      try {
         stream.write(json.toString().getBytes(StandardCharsets.UTF_8));
      } finally {
         ReportUtils.closeQuietly(stream);
      }

      // When the rename fails, the temporary file is removed, so only whole .json records are
      // listed.
      if(!temp.renameTo(new File(this.pendingDir, name + ".json"))) {
         temp.delete();
         throw new IOException("Failed to keep the crash record " + name);
      }
   }

   /**
    * Stops at the first record the endpoint does not accept; it and the later ones stay pending.
    */
   public synchronized void sendPending() {
      // Only .json files are listed, so leftover .tmp files are never posted.
      File[] records = this.pendingDir.listFiles((dir, name) -> name.endsWith(".json"));
      // listFiles gives null when the folder is missing or cannot be read.
      if(records == null) {
         return;
      }

      // Sorting compares paths. Within one folder, the time-prefixed names put the oldest record
      // first.
      Arrays.sort(records);
      for(File record : records) {
         try {
            post(readFile(record));
         } catch (IOException error) {
            Log.w("MobileReportLib", "[sendCrashReport] " + error.getLocalizedMessage());
            // Stopping here keeps the order, so no newer record is posted ahead of one still
            // pending.
            return;
         }

         // The delete result is unchecked, and a record that stays is posted again on the next
         // send.
         record.delete();
      }
   }

   public static String readFile(File file) throws IOException {
      InputStream stream = new FileInputStream(file);
      try {
         // The buffer is sized from the file length. If the file shrinks while being read, the
         // loop ends at end of stream and only the bytes read are decoded.
         byte[] bytes = new byte[(int)file.length()];
         int read = 0;
         while(read < bytes.length) {
            int count = stream.read(bytes, read, bytes.length - read);
            if(count < 0) {
               break;
            }
            read += count;
         }
         return new String(bytes, 0, read, StandardCharsets.UTF_8);
      } finally {
         ReportUtils.closeQuietly(stream);
      }
   }

   /** Any status outside 200 to 299 counts as not accepted. */
   public static void post(String json) throws IOException {
      byte[] payload = json.getBytes(StandardCharsets.UTF_8);
      // reportUrl is read per request, so a change applies from the next post.
      HttpURLConnection connection = (HttpURLConnection)(new URL(reportUrl)).openConnection();
      try {
         connection.setRequestMethod("POST");
         connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
         connection.setConnectTimeout(5000);
         connection.setReadTimeout(5000);
         connection.setUseCaches(false);
         connection.setDoOutput(true);
         // A fixed length streams the body without buffering it and sets Content-Length.
         connection.setFixedLengthStreamingMode(payload.length);
         OutputStream stream = connection.getOutputStream();
         try {
            stream.write(payload);
         } finally {
            ReportUtils.closeQuietly(stream);
         }

         // This waits for the response. A timeout throws IOException, and the record stays
         // pending.
         int code = connection.getResponseCode();
         if(code < 200 || code > 299) {
            throw new IOException("Invalid HTTP response [" + code + ", " + connection.getResponseMessage() + "]");
         }
      } finally {
         // The connection is disconnected whatever the outcome.
         connection.disconnect();
      }
   }
}
