package com.welsabex.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences file of UmengItemCache.
 */
public final class SharedPrefsHelper {

    private SharedPrefsHelper() {
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("umeng_item_cache", Context.MODE_PRIVATE);
    }
}
