/*
 * Logs a throwable under the tag "CrashReporter" together with the name of the thread it came
 * from. The quiet flag chooses only the log level.
 */
package com.welsabex.support;

import android.util.Log;

/**
 * Reports an exception that ended a background task: logged as an error, or as a warning when
 * quiet (release builds).
 */
public final class CrashReporter {
    private CrashReporter() {
    }

    public static void report(Thread thread, Throwable e, boolean quiet) {
        if (quiet) {
            Log.w("CrashReporter", "in " + thread.getName(), e);
        } else {
            Log.e("CrashReporter", "in " + thread.getName(), e);
        }
    }
}
