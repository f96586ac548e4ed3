/*
 * Reads one string from the private "pw_server_settings" file, reopening it on each call; nothing
 * here writes to that file.
 */
package com.welsabex.support;

import android.content.Context;

import com.welsabex.utils.AppUtils;

/**
 * Settings that the server delivers, kept in the preferences file "pw_server_settings".
 */
public class SettingsHelper {
    public static String getString(String key, String def) {
        return AppUtils.getApplication().getSharedPreferences("pw_server_settings", Context.MODE_PRIVATE)
                .getString(key, def);
    }
}
