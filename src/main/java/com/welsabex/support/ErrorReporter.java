/*
 * Writes only to the Android error log and passes the exception, so its stack trace is printed.
 */
package com.welsabex.support;

import android.util.Log;

import java.util.Map;

/**
 * Reports an exception that the app caught and survived: it is logged under the reporter's class
 * name, with the extra details.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Object reporter, Exception e, boolean caught, Map<String, String> extra) {
        // reporter must be non-null; extra is printed through its toString, so a null map shows as
        // "null".
        Log.e(reporter.getClass().getSimpleName(), (caught ? "caught " : "uncaught ") + extra, e);
    }
}
