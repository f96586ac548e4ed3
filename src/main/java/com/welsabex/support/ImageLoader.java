/*
 * Every public call goes through loader, which sets up the shared Universal Image Loader singleton
 * on first use and then hands displayImage to it. display and load make exactly the same call. The
 * facade itself holds no state beyond its single instance.
 */
package com.welsabex.support;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads images from a URI (http, https, file, content, assets, drawable) into ImageViews, off the
 * main thread, with a memory and a disk cache. It hands the work on to Universal Image Loader,
 * which it initialises from the first view's application context.
 */
public final class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    private static com.nostra13.universalimageloader.core.ImageLoader loader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Locking on INSTANCE makes the isInited check and init one step, so two threads cannot
        // both initialise; later calls only take the lock and skip the block.
        synchronized (INSTANCE) {
            if (!loader.isInited()) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build();
                // The application context is used so the library holds no Activity, and every
                // request defaults to memory and disk caching.
                loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                        .defaultDisplayImageOptions(options).build());
            }
        }
        return loader;
    }

    public void display(String uri, ImageView imageView) {
        // The view's context matters only on the first call, when it is used for initialisation.
        loader(imageView.getContext()).displayImage(uri, imageView);
    }

    public void load(String uri, ImageView imageView) {
        loader(imageView.getContext()).displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, ImageLoadListener listener) {
        loader(imageView.getContext()).displayImage(uri, imageView, listener);
    }
}
