/*
 * Cache item whose value is the device model string. It records a new entry only when that string
 * changes.
 */
package com.welsabex.support;

import android.content.Context;

/**
 * Cached under "device": the device's brand and model.
 */
public class DeviceCacheItem extends CacheItem {

    private final Context context;

    public DeviceCacheItem(Context context) {
        super("device");
        this.context = context;
    }

    @Override
    public String getValue() {
        return DeviceInfo.getDeviceName(context);
    }
}
