/*
 * Tells whether a package is installed by asking the package manager for its info; any exception,
 * such as an unknown name, gives false.
 */
package com.welsabex.utils;

public class PackageUtils {
    public static boolean isAppInstalled(String packageName) {
        try {
            AppUtils.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
