package com.welsabex.support;

import android.content.Context;

/**
 * Cached under "app": the app's package and version name.
 */
public class AppInfoCacheItem extends CacheItem {

    private final Context context;

    public AppInfoCacheItem(Context context) {
        super("app");
        this.context = context;
    }

    @Override
    public String getValue() {
        try {
            return context.getPackageName() + ":" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
