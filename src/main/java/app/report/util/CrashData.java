/*
 * A crash report stored as an EnumMap from ReportField to text, iterated in the enum's declaration
 * order.
 */
package app.report.util;

import java.util.EnumMap;

public class CrashData extends EnumMap<ReportField, String> {
   public CrashData() {
      super(ReportField.class);
   }

   public String getField(ReportField field) {
      return super.get(field);
   }
}
