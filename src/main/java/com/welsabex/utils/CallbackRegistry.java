/*
 * Static store shared by the whole process, with every method synchronized; an entry stays until
 * unregister removes it.
 */
package com.welsabex.utils;

import android.util.SparseArray;

/**
 * Holds callbacks under an int index so that an index, not the callback, travels in an Intent.
 */
public class CallbackRegistry {
    private static final SparseArray<Object> callbacks = new SparseArray<>();
    private static int nextIndex;

    public static synchronized int register(Object callback) {
        // Indices count up from 0 and are not reused, so a stale index finds nothing rather than
        // another screen's callback.
        int index = nextIndex++;
        callbacks.put(index, callback);
        return index;
    }

    public static synchronized Object get(int index) {
        return callbacks.get(index);
    }

    public static synchronized void unregister(int index) {
        callbacks.remove(index);
    }
}
