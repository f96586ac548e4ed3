/*
 * Builds a new SimpleDateFormat on every call, because one instance used from several threads can
 * give wrong results.
 */
package com.welsabex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** Formats as "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }
}
