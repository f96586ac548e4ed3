/*
 * Detects Meizu by brand, ignoring case, or by "flyme" in the build display string.
 */
package com.welsabex.support;

import android.os.Build;

/** Tells which vendor ROM the device runs. */
public class RomHelper {
    public static boolean isMeizuRom() {
        return "Meizu".equalsIgnoreCase(Build.BRAND) || Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
