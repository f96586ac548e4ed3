/*
 * Reads the phone's Wi-Fi IPv4 address from the Wi-Fi service, checks dotted IPv4 strings, and
 * resolves host names.
 */
package com.welsabex.support;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.pw.pccontrol.WpApplication;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The device's own address is its Wi-Fi address from the network settings.
 */
public class NetworkUtil {
    /** The Wi-Fi address as "a.b.c.d", or null when there is none. */
    public static String getLocalIpAddress() {
        WifiManager wifi = (WifiManager) WpApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing service or missing connection info both fold into 0, which the next check
        // turns into null.
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        // The int holds the first octet in its lowest byte, so reading starts from the low end.
        // For example, 0x0101A8C0 gives 192.168.1.1.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static boolean isValidIpAddress(String ip) {
        // The pattern requires four groups of one to three digits, so parseInt below cannot fail.
        // The loop then rejects a group above 255, as in 256.1.1.1.
        if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        for (String part : ip.split("\\.")) {
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    public static InetAddress toInetAddress(String host) throws UnknownHostException {
        // A literal address is parsed directly. A host name is looked up through DNS, which blocks
        // the calling thread.
        return InetAddress.getByName(host);
    }
}
