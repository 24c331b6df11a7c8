package app.common.util;

import java.util.regex.Pattern;

/**
 * Utility class for textual elements
 *
 */
public abstract class TextUtil {

   public static final Pattern tagPattern;

   static {
      Character.toString('\u00A0');
      String tagExpression = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
      // Matches a tag from < to >, while quoted attribute values may contain >, e.g. <a
      // title="x>y">.
      tagPattern = Pattern.compile(tagExpression);
   }

   /**
    * Join the values of an array together with a separator string between them.
    * The method behaves similar to PHP's <i>implode</i> method.
    *
    * @param separator the string that should be placed between each array element
    * @param a the array to implode
    * @return the imploded array as string
    */
   public static String join(String separator, Object[] a) {
      StringBuilder value = new StringBuilder();
      for (Object o : a) {
         // The separator is added only once output is non-empty, so leading elements that print as
         // empty get no separator before the next one.
         value.append(value.length() > 0 ? separator : "");
         value.append(o);
      }
      return value.toString();
   }
}
