/*
 * Static device identifiers: a random UUID fixed for the process, and the hardware address of the
 * interface named wlan0.
 */
package com.welsabex.support;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * Device identifiers.
 */
public final class DeviceIds {

    /**
     * Made when the class loads, so it stays the same for the whole process and changes after a
     * restart.
     */
    private static final String UNIQUE_ID = UUID.randomUUID().toString();

    private DeviceIds() {
    }

    /**
     * @return an id made at random once for each run of the app
     */
    public static String getUniqueId() {
        return UNIQUE_ID;
    }

    /**
     * @return the Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff", or null without one
     */
    public static String getMacAddress(Context context) throws Exception {
        NetworkInterface wlan = NetworkInterface.getByName("wlan0");
        byte[] address = wlan == null ? null : wlan.getHardwareAddress();
        if (address == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // For a Byte argument, %02x prints the unsigned value, so a byte of -1 becomes "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
