/*
 * Reads the id fresh from secure settings on every getValue call instead of storing it.
 */
package com.welsabex.support;

import android.content.Context;
import android.provider.Settings;

/**
 * Cached under "android_id": the device's Android id.
 */
public class ExtraCacheItem extends CacheItem {

    /**
     * Kept for the content resolver that getValue needs each time.
     */
    private final Context context;

    public ExtraCacheItem(Context context) {
        super("android_id");
        this.context = context;
    }

    @Override
    public String getValue() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
