/*
 * Static helpers over the private SharedPreferences file "pw_prefs" of the application that
 * AppUtils.getApplication returns. Every call reopens the file through prefs(), so no Context is
 * held and the helpers work anywhere once the application is set. Plain getters take a default
 * from the caller. The Setting overloads take both key and default from the Setting.
 */
package com.welsabex.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsabex.utils.AppUtils;

/**
 * The support library's local preferences (file "pw_prefs").
 */
public class PrefsHelper {

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("pw_prefs", Context.MODE_PRIVATE);
    }

    /**
     * This runs on every call, so AppUtils.getApplication must already return a non-null
     * application before any helper is used.
     */
    private static SharedPreferences prefs() {
        return getSharedPreferences(AppUtils.getApplication());
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    /** Stores a String, Boolean, Integer, Long or Float under the key; null removes it. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply queues the disk write asynchronously, but readers see the new value in memory at
        // once.
        editor.apply();
    }

    public static Long getLong(Setting<Long> setting) {
        // When the key is absent and the Setting's default is null, this reads as 0L.
        return prefs().getLong(setting.key, setting.defValue == null ? 0L : setting.defValue);
    }

    /** commit writes at once; otherwise the write is applied in the background. */
    public static void putLong(Setting<Long> setting, Long value, boolean commit) {
        // putLong unboxes the value, so a null value throws NullPointerException here.
        SharedPreferences.Editor editor = prefs().edit().putLong(setting.key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
