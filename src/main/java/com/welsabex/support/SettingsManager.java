/*
 * A process-wide singleton over the private "report_settings" file, handing out IntSetting views
 * that read the file on demand.
 */
package com.welsabex.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The report settings, kept in their own preferences file.
 */
public final class SettingsManager {

    private static SettingsManager instance;

    private final SharedPreferences preferences;

    private SettingsManager(Context context) {
        preferences = context.getSharedPreferences("report_settings", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads cannot create two instances; later calls ignore their
     * context, and only the application context is kept in the static field.
     */
    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * How much of the cached report data is dropped, 0 to 3 (see CacheTrimPolicy).
     */
    public IntSetting getTrimModeSetting() {
        // Returns a new view on every call; the view caches nothing, so each read sees the current
        // file content.
        return new IntSetting(preferences, "trim_mode");
    }

    /**
     * An int kept under a key.
     */
    public static final class IntSetting {

        private final SharedPreferences preferences;
        private final String key;

        IntSetting(SharedPreferences preferences, String key) {
            this.preferences = preferences;
            this.key = key;
        }

        /**
         * The caller's default comes back when the key is unset; a value stored under the key as
         * another type makes getInt throw ClassCastException.
         */
        public int getInt(int defaultValue) {
            return preferences.getInt(key, defaultValue);
        }
    }
}
