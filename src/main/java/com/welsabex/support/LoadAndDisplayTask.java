package com.welsabex.support;

import android.graphics.Bitmap;

/**
 * Hands a bitmap to its request's target through the configuration's displayer.
 */
final class LoadAndDisplayTask implements Runnable {

    private final Bitmap bitmap;
    private final DisplayInfo displayInfo;
    private final ImageLoadingInfo loadingInfo;
    private final ImageSource source;

    LoadAndDisplayTask(Bitmap bitmap, DisplayInfo displayInfo, ImageLoadingInfo loadingInfo, ImageSource source) {
        this.bitmap = bitmap;
        this.displayInfo = displayInfo;
        this.loadingInfo = loadingInfo;
        this.source = source;
    }

    @Override
    public void run() {
        displayInfo.configuration.displayer.deliver(bitmap, loadingInfo.target, source);
    }
}
