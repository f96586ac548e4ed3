/*
 * A CacheItem under key "sdk" whose value is read fresh from Build.VERSION.SDK_INT on every call,
 * e.g. "30".
 */
package com.welsabex.support;

import android.content.Context;
import android.os.Build;

/**
 * Cached under "sdk": the Android API level.
 */
public class SdkCacheItem extends CacheItem {

    public SdkCacheItem(Context context) {
        super("sdk");
    }

    @Override
    public String getValue() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
