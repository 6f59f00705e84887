/*
 * Keeps a shared, size- and time-limited list of breadcrumb text that CrashReportBuilder attaches
 * to each report. clearEntries is the only code that creates the list, so it must run before
 * addEntry or getEntriesText; MobileReport does this in initialize.
 */
package app.report.util;

import java.util.ArrayList;
import java.util.Date;

public class BreadcrumbLog {
   public static ArrayList<LogEntry> entries;

   public static void addEntry(String text) {
      entries.add(new LogEntry(text));
      // The list is capped at 50 entries: the 51st add drops the oldest one at index 0.
      if(entries.size() > 50) {
         entries.remove(0);
      }

      Date now = new Date();

      // The loop walks backwards so that removing an entry doesn't shift the ones still to be
      // checked. Entries older than 180000 ms (three minutes) are pruned.
      for(int index = entries.size() - 1; index >= 0; --index) {
         LogEntry entry = entries.get(index);
         if(entry != null && now.getTime() - entry.getDate().getTime() > 180000L) {
            entries.remove(index);
         }
      }

   }

   public static void clearEntries() {
      if(entries == null) {
         entries = new ArrayList<>();
      } else {
         entries.clear();
      }

   }

   public static String getEntriesText() {
      Date now = new Date();
      String text = "";

      for(int index = 0; index < entries.size(); ++index) {
         LogEntry entry = entries.get(index);
         // The same three-minute window is applied again, because entries may have aged since the
         // last addEntry pruned the list.
         if(entry != null && now.getTime() - entry.getDate().getTime() <= 180000L) {
            text = text + entry.getText();
            text = text + "\n";
         }
      }

      return text;
   }

   /**
    * One line with the time it was added.
    */
   public static class LogEntry {
      private final String text;
      private final Date date;

      public LogEntry(String text) {
         this.text = text;
         this.date = new Date();
      }

      public String getText() {
         return this.text;
      }

      public Date getDate() {
         return this.date;
      }
   }
}
