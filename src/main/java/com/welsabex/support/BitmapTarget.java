package com.welsabex.support;

import android.graphics.Bitmap;

/**
 * Where a loaded bitmap is shown.
 */
public interface BitmapTarget {

    void setBitmap(Bitmap bitmap);
}
