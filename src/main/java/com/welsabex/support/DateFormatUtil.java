/*
 * Static helpers that format a date with a pattern, building a new SimpleDateFormat in the default
 * locale and time zone on every call.
 */
package com.welsabex.support;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateFormatUtil {
    /**
     * Overwritten on every call with a new SimpleDateFormat for the last pattern used.
     */
    public static DateFormat formatter=null;


    @SuppressLint("SimpleDateFormat")
    public static String format(Date date, String pattern){
        // A null date or an invalid pattern gives an empty string, never null.
        String result = "";
        if (date != null) {
            try {
                // An illegal pattern throws IllegalArgumentException from the constructor before
                // the assignment. The catch turns that into an empty result, and formatter keeps
                // the last instance that was built.
                result = (formatter = new SimpleDateFormat(pattern)).format(date);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static String formatDefault(Date date){
        // Uses a 24-hour clock with slash-separated dates.
        return format(date,"yyyy/MM/dd HH:mm:ss");
    }
}
