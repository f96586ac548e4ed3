/*
 * Wraps another BitmapCache so that storing a bitmap first evicts one existing entry whose key the
 * comparator treats as equal. Reads, key listing and removals pass straight through to the wrapped
 * cache.
 */
package com.welsabex.support;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.Comparator;

public class DedupImageCache implements BitmapCache {

    private final BitmapCache delegate;
    private final Comparator<String> keyComparator;

    public DedupImageCache(BitmapCache delegate, Comparator<String> keyComparator) {
        this.delegate = delegate;
        this.keyComparator = keyComparator;
    }

    @Override
    public boolean putBitmap(String key, Bitmap value) {
        String similarKey = null;
        // Locking on the delegate makes the scan, removal and insert one step with respect to
        // other putBitmap calls. Only the first matching key is removed.
        synchronized (delegate) {
            Collection<String> keys = delegate.getKeys();
            for (String k : keys) {
                if (keyComparator.compare(key, k) == 0) {
                    similarKey = k;
                    break;
                }
            }
            if (similarKey != null) {
                delegate.removeBitmap(similarKey);
            }
            return delegate.putBitmap(key, value);
        }
    }

    @Override
    public Collection<String> getKeys() {
        return delegate.getKeys();
    }

    @Override
    public Bitmap getBitmap(String s) {
        return delegate.getBitmap(s);
    }

    @Override
    public Bitmap removeBitmap(String s) {
        return delegate.removeBitmap(s);
    }
}
