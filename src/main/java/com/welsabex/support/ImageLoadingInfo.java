/*
 * An immutable pair of package-private fields: ImageDisplayer reads sync and LoadAndDisplayTask
 * reads target.
 */
package com.welsabex.support;

/**
 * One image request: the target it shows in, and whether it runs on the caller's thread.
 */
public class ImageLoadingInfo {

    final BitmapTarget target;
    final boolean sync;

    public ImageLoadingInfo(BitmapTarget target, boolean sync) {
        this.target = target;
        this.sync = sync;
    }
}
