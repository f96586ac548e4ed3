/*
 * Contract for a bitmap store addressed by string keys: list the keys, and get, put or remove a
 * bitmap.
 */
package com.welsabex.support;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * 管理app的bitmap缓存
 */
public interface BitmapCache {

    Collection<String> getKeys();

    Bitmap getBitmap(String key);

    boolean putBitmap(String key, Bitmap bmp);

    Bitmap removeBitmap(String key);
}
