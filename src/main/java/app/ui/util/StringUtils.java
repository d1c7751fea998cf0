/*
 * Returns source with every occurrence of subString removed, or source unchanged.
 */
package app.ui.util;

public class StringUtils {
    public static String removeSubstring(String source, String subString) {
        if (source.contains(subString)) {
            return source.replace(subString, "");
        }
        return source;
    }
}
