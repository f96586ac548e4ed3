/*
 * Parses a trimmed decimal long, or falls back to the caller's default.
 */
package com.welsabex.utils;

public class ParseUtils {
    /** Returns the number in the text, or the default when the text is null or not a number. */
    public static long parseLongOrDefault(String text, long def) {
        if (text == null) {
            return def;
        }
        try {
            // Trimming lets " 42 " parse to 42. Text such as "4.2" or a value outside long's range
            // throws NumberFormatException and yields the default.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
