/*
 * Callback that receives a Bitmap together with its target and source.
 */
package com.welsabex.support;

import android.graphics.Bitmap;

public interface BitmapCallback {

   void deliver(Bitmap result, BitmapTarget target, ImageSource callback);

}
