/*
 * Collects device facts from Build, Settings, system services, network interfaces and sysfs files,
 * each through a static getter. Where a getter catches or checks, it returns a fallback ("", 0 or
 * -1) instead of failing. getDeviceId, getDid and getHardwareId all delegate to getAid, so they
 * return one and the same value, and getDeviceTag hashes that value with the model. Getters that
 * need a Context reach it through AppUtils. getImei, getSn and getTel always return "".
 */
package com.welsabex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Facts about this device sent with licence and device requests. Values the app has no permission
 * to read (IMEI, serial, phone number) are empty.
 */
public class DeviceUtils {

    /** Brand and model, e.g. "Google Pixel 7". */
    public static String getDeviceModel() {
        // The two values are joined with one space and nothing is trimmed or de-duplicated, so a
        // MODEL that already starts with the brand shows the brand twice.
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The Android id of this app on this device. */
    @SuppressLint("HardwareIds")
    public static String getAid() {
        String id = Settings.Secure.getString(AppUtils.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString returns null when the key is absent. Mapping that to "" keeps
        // getDeviceTag from hashing the literal text "null" glued to the model, since Java turns
        // null + "x" into "nullx".
        return id == null ? "" : id;
    }

    /**
     * This is an alias of getAid, as are getDid and getHardwareId below, so a change to getAid
     * changes all four ids at once.
     */
    public static String getDeviceId() {
        return getAid();
    }

    public static String getDid() {
        return getAid();
    }

    public static String getHardwareId() {
        return getAid();
    }

    /** A stable tag of this device: the MD5 of its Android id and model. */
    public static String getDeviceTag() {
        // The Android id and the model are concatenated with no separator, so "abc" and "Pixel 7"
        // hash "abcPixel 7". The tag stays the same only while both inputs stay the same.
        return Md5Utils.stringMd5(getAid() + Build.MODEL);
    }

    /** The boot count (Settings.Global.BOOT_COUNT); 0 when unknown. */
    public static int getBc() {
        // The setting is read by its literal key with a default of 0, so a device that lacks it
        // gives 0 rather than an exception.
        return Settings.Global.getInt(AppUtils.getApplication().getContentResolver(), "boot_count", 0);
    }

    /** When this app was first installed (ms). */
    public static long getCtf() {
        // This delegates to AppUtils unchanged.
        return AppUtils.getFirstInstallTime();
    }

    /**
     * This always returns "", and so do getSn and getTel below.
     */
    public static String getImei() {
        return "";
    }

    public static String getSn() {
        return "";
    }

    public static String getTel() {
        return "";
    }

    /** The Wi-Fi interface's hardware address, or "" when it can't be read. */
    public static String getMac() {
        try {
            // Only the interface named "wlan0" with a non-null hardware address is used, and the
            // first one found wins. If getNetworkInterfaces returns null, Collections.list throws,
            // and the catch below turns that into "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // The hardware address is read before the name test, so it is fetched for every
                // interface, not only the Wi-Fi one.
                if (!"wlan0".equals(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two lowercase hex digits, and the colon is added only once
                    // the builder holds something. The bytes {0x0a, (byte) 0xff} give "0a:ff",
                    // because %x prints a negative byte as its unsigned value.
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // The exception is dropped, and control falls through to the "" result.
            e.getMessage();
        }
        return "";
    }

    public static String getCarrier() {
        // A missing telephony service gives "". Otherwise the operator name is returned exactly as
        // TelephonyManager reports it.
        TelephonyManager tm = AppUtils.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /** "width x height" in pixels. */
    public static String getResolution() {
        DisplayMetrics dm = AppUtils.getResources().getDisplayMetrics();
        // Width comes first, then height, both taken from the resources' current display metrics,
        // e.g. "1080x2400".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getLanguage() {
        // Locale.toString uses underscores, e.g. "en_US", not the "en-US" language-tag form.
        return Locale.getDefault().toString();
    }

    public static boolean isRoot() {
        // Only a file named "su" in these three fixed folders is checked, and only for existence.
        // The first hit returns true.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** Battery level in percent, or -1. */
    public static int getBattery() {
        BatteryManager bm = AppUtils.getSystemService(Context.BATTERY_SERVICE);
        // -1 comes only from a missing BatteryManager; otherwise the capacity property is passed
        // through as reported.
        return bm == null ? -1 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /** The sum of the cores' maximum frequencies in kHz, 0 when unknown. */
    public static long getCpuTotalFreq() {
        long total = 0;
        // The loop runs from cpu0 to cpu(n-1). A core whose file is missing, empty (readLine
        // returns null) or not a number adds 0 and the others still count. Two cores reading
        // 1800000 and 2400000 give 4200000.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            File f = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(f));
                total += Long.parseLong(reader.readLine().trim());
            } catch (Exception e) {
                e.getMessage();
            } finally {
                // The finally block closes the reader even when parsing failed. If the FileReader
                // constructor threw, reader is still null, and closeQuietly skips it.
                FileUtils.closeQuietly(reader);
            }
        }
        return total;
    }

    public static String getCpu() {
        // This is Build.HARDWARE as-is.
        return Build.HARDWARE;
    }
}
