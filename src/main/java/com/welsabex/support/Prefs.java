/*
 * A static forwarder: each read delegates to PrefsHelper, so both use the file pw_prefs.
 */
package com.welsabex.support;

/**
 * The library's local preferences under the name AppContext reads them by; see PrefsHelper.
 */
public class Prefs {
    public static String getString(String key, String def) {
        return PrefsHelper.getString(key, def);
    }
}
