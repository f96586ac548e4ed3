/*
 * Runnable that applies the configured post processor to a bitmap and then schedules its display
 * through ImageDisplayer.
 */
package com.welsabex.support;

import android.graphics.Bitmap;
import android.os.Handler;

final class DisplayBitmapTask implements Runnable {

	private final Bitmap bitmap;
	private final ImageLoadingInfo loadingInfo;
	private final DisplayInfo displayInfo;
	private final Handler handler;

	public DisplayBitmapTask(ImageLoadingInfo info, Bitmap bm, DisplayInfo di, Handler h) {
		loadingInfo = info;
		bitmap = bm;
		displayInfo = di;
		handler = h;
	}



	@Override
	public void run() {
		Logger.debug("PostProcess image before displaying [%s]", displayInfo.uri);
		Bitmap pb = displayInfo.configuration.getPostProcessor().process(bitmap);

		// The processed bitmap, not the original, is displayed; the task is tagged MEMORY_CACHE
		// and scheduled on the configuration's executor with the given handler.
		ImageDisplayer.runDisplayTask(new LoadAndDisplayTask(pb, displayInfo, loadingInfo, ImageSource.MEMORY_CACHE), displayInfo.configuration.getExecutor(), handler, loadingInfo);
	}

}
