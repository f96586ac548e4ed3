/*
 * Passes each delivered bitmap straight to its target and ignores the image source.
 */
package com.welsabex.support;

import android.graphics.Bitmap;

public final class BitmapForwarder
implements BitmapCallback {
	@Override
	public void deliver(
		Bitmap bitmap,
		BitmapTarget target,
		ImageSource from) {
		target
		.setBitmap(
			bitmap);
	}
}
