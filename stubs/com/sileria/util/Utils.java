// Stand-in for the Sileria toolkit (not served by any registry): Utils holds null-safe helpers.
package com.sileria.util;

import java.util.Collection;

public final class Utils {

    private Utils() {}

    /** True for null or zero length. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for null or no elements. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static String blankIfNull(String text) {
        return text == null ? "" : text;
    }

    /** String.valueOf, but null stays null. */
    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }
}
