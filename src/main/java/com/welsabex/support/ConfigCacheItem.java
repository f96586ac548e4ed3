/*
 * Cache item whose value is the locale of the context's current configuration, so a locale change
 * is recorded as a new value.
 */
package com.welsabex.support;

import android.content.Context;

/**
 * Cached under "config": the device's locale.
 */
public class ConfigCacheItem extends CacheItem {

    private final Context context;

    public ConfigCacheItem(Context context) {
        super("config");
        this.context = context;
    }

    @Override
    public String getValue() {
        return context.getResources().getConfiguration().locale.toString();
    }
}
