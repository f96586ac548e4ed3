/*
 * Sends the image loader's messages to the Android log under one tag. The debug switch is a
 * volatile static, so a change made on one thread is seen at once by loader threads.
 */
package com.welsabex.support;

import android.util.Log;

/**
 * The image loader's log. Warnings and errors always go out; debug lines only once
 * setWriteLogs(true) was called.
 */
final class Logger {

    private static final String TAG = "ImageLoader";
    private static volatile boolean writeLogs;

    private Logger() {
    }

    static void setWriteLogs(boolean write) {
        writeLogs = write;
    }

    static void debug(String format, Object... args) {
        if (writeLogs) {
            // The String.format call happens only when debug output is on, so disabled debug calls
            // never format.
            Log.d(TAG, String.format(format, args));
        }
    }

    static void warn(String message) {
        Log.w(TAG, message);
    }

    static void log(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
