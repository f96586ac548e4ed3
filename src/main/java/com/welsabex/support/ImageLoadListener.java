package com.welsabex.support;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Callbacks of ImageLoader.displayImage; every callback is a no-op until overridden.
 */
public class ImageLoadListener extends SimpleImageLoadingListener {
}
