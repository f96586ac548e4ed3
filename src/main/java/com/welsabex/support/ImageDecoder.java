/*
 * A stateless wrapper over BitmapFactory.decodeStream with no sampling or options; createDefault
 * just returns a new instance.
 */
package com.welsabex.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Turns an image stream into a bitmap.
 */
public class ImageDecoder {

    public static ImageDecoder createDefault() {
        return new ImageDecoder();
    }

    /**
     * @return the bitmap, or null if the stream holds no image
     */
    public Bitmap decode(InputStream is) {
        // The stream is neither closed nor reset here; the caller owns it.
        return BitmapFactory.decodeStream(is);
    }
}
