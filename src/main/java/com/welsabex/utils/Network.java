/*
 * Reports connectivity from ConnectivityManager's active network, with isNetworkAvailable as an
 * alias. Any failure, including a missing service, reads as offline.
 */
package com.welsabex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {
    /** Whether the device has a connected network. */
    public static boolean isAvailable() {
        try {
            ConnectivityManager cm = AppUtils.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null manager or no active network leaves info null, which gives false.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable() {
        return isAvailable();
    }
}
