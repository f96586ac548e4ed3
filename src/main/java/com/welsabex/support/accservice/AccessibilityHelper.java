/*
 * Reads the secure setting that lists enabled accessibility services as colon-separated
 * package/class entries, and matches only the entries of this app's package.
 */
package com.welsabex.support.accservice;

import android.provider.Settings;
import android.text.TextUtils;

import com.welsabex.utils.AppUtils;

/** Tells whether the app's accessibility services are turned on in the system settings. */
public class AccessibilityHelper {

    /** True when one of the services is enabled; null or none given means any service of this app. */
    public static boolean isServiceEnabled(Class[] services) {
        String enabled = Settings.Secure.getString(AppUtils.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        String pkg = AppUtils.getPackageName();
        for (String item : enabled.split(":")) {
            String[] parts = item.split("/");
            // Entries that are not exactly package/class, or that belong to another package, are
            // skipped.
            if (parts.length != 2 || !pkg.equals(parts[0])) {
                continue;
            }
            // A class that starts with a dot is relative to the package: with package p, the entry
            // "p/.X" becomes "p.X", which is then compared with Class.getName().
            String cls = parts[1].startsWith(".") ? pkg + parts[1] : parts[1];
            if (services == null || services.length == 0) {
                return true;
            }
            for (Class service : services) {
                if (service.getName().equals(cls)) {
                    return true;
                }
            }
        }
        return false;
    }
}
