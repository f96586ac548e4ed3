/*
 * Keeps per-key tap times in two static maps shared by the whole process, and every access happens
 * under the class lock. Times come from elapsedRealtime, so changes to the wall clock do not
 * affect the tests.
 */
package com.welsabex.support;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Guards against repeated taps. check, isFastClick and tryAcquire are one test under the names
 * the callers use: true means the same key came again within the interval (too soon), and the
 * tap is then ignored; otherwise the tap is recorded.
 */
public class ClickGuard {
    private static final Map<String, Long> lastTimes = new HashMap<>();
    private static final Map<String, List<Long>> history = new HashMap<>();

    public static synchronized boolean check(String key, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastTimes.get(key);
        // A rejected tap does not update the stored time. With a 500 ms interval, taps at 0, 300
        // and 600 ms give false, true, false.
        if (last != null && now - last < intervalMs) {
            return true;
        }
        lastTimes.put(key, now);
        return false;
    }

    public static boolean isFastClick(String key, long intervalMs) {
        return check(key, intervalMs);
    }

    public static boolean tryAcquire(String key, long intervalMs) {
        return check(key, intervalMs);
    }

    /** True when count taps of the key were already recorded within the window; else records one. */
    public static synchronized boolean isLimited(String key, long windowMs, int count) {
        long now = SystemClock.elapsedRealtime();
        List<Long> times = history.get(key);
        if (times == null) {
            times = new ArrayList<>();
            history.put(key, times);
        }
        // Walks backwards so a removal does not shift indexes still to be visited. A time exactly
        // windowMs old is dropped.
        for (int i = times.size() - 1; i >= 0; i--) {
            if (now - times.get(i) >= windowMs) {
                times.remove(i);
            }
        }
        // Example: window 1000 ms, count 2, taps recorded at 0 and 100. A tap at 500 is limited.
        // At 1000 the first time has expired, so that tap is recorded.
        if (times.size() >= count) {
            return true;
        }
        times.add(now);
        return false;
    }
}
