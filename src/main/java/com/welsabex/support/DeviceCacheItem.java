package com.welsabex.support;

import android.content.Context;
import android.os.Build;

/**
 * Cached under "device": the device's maker and model.
 */
public class DeviceCacheItem extends CacheItem {

    private final Context context;

    public DeviceCacheItem(Context context) {
        super("device");
        this.context = context;
    }

    @Override
    public String getValue() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
