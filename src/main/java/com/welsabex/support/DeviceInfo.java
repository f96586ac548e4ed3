/*
 * Single static helper that returns the device model string supplied by DeviceUtils.
 */
package com.welsabex.support;

import android.content.Context;
import com.welsabex.utils.DeviceUtils;

/**
 * Describes the device.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * @return the brand and model, e.g. "Google Pixel 7"
     */
    public static String getDeviceName(Context context) {
        return DeviceUtils.getDeviceModel();
    }
}
