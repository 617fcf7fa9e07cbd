/*
 * Small null-tolerant string helpers; isNullOrEmpty is the same test as isEmpty.
 */
package unnamed;

import java.util.List;

/**
 * String and list helpers.
 */
public class ListUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    /**
     * Example: ["a", "b"] with "," gives "a,b".
     */
    public static String join(List<String> items, String separator) {
        StringBuilder joined = new StringBuilder();
        for (String item : items) {
            // The separator is added only once the builder holds text, so leading empty items add
            // none: ["", "b"] gives "b".
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(item);
        }
        return joined.toString();
    }
}
