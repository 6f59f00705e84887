package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A class's constants for a crash record, e.g. Environment's directory names.
 */
public final class ReflectionCollector {
   /**
    * Each public static field as "NAME=value", one a line (Environment's DIRECTORY_* names are
    * static but not final); a field that cannot be read is left out.
    */
   public static String collectConstants(Class<?> type) {
      StringBuilder result = new StringBuilder();
      // getFields lists public fields only, inherited ones included.
      for(Field field : type.getFields()) {
         // Instance fields are skipped, since get(null) would throw NullPointerException for them.
         if(Modifier.isStatic(field.getModifiers())) {
            try {
               // A null value is written as "null".
               result.append(field.getName()).append('=').append(field.get(null)).append('\n');
            } catch (IllegalAccessException ignored) {
            }
         }
      }

      return result.toString();
   }
}
