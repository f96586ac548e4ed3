package com.welsabex.support;

import java.util.Map;

/**
 * Reports an exception that the code caught and survived: written to the log with its source
 * and extra fields.
 */
public class ErrorReporter {

    public static void report(Object source, Exception e, boolean caught, Map<String, String> extra) {
        android.util.Log.e("ErrorReporter", (caught ? "caught in " : "from ") + source + " " + extra, e);
    }
}
