/*
 * Holds image-loading settings that are fixed once built through the fluent Builder. Builder
 * setters store values and only log a warning when a setting overlaps one made earlier; build()
 * runs applyDefaults to fill unset executors, caches, downloader, displayer and decoder from
 * DefaultConfigFactory, then the private constructor copies everything into final fields. The
 * constructor also derives two views of the chosen downloader: one rejects HTTP and HTTPS URIs,
 * the other wraps their streams. Building also sets the Logger's global write-logs flag.
 */
package com.welsabex.support;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.util.concurrent.Executor;

@SuppressWarnings("unused")
public final class ImageLoaderConfig {
    final Resources resources;

    /**
     * Zero or a negative value means no limit was given; getDisplayImageSize then falls back to
     * the screen size for that dimension.
     */
    final int maxImageWidthForMemoryCache;
    final int maxImageHeightForMemoryCache;
    final int maxImageWidthForDiskCache;
    final int maxImageHeightForDiskCache;
    final BitmapProcessor bitmapProcessor;

    final Executor taskExecutor;
    final Executor taskExecutorForCachedImages;
    /**
     * True only when the caller supplied the executor; applyDefaults sets it when it finds a
     * non-null executor instead of creating one.
     */
    final boolean customExecutorEnabled;
    final boolean customExecutorForCachedImagesEnabled;
    final int threadPoolSize;
    final int threadPriority;
    final QueueProcessingType tasksProcessingOrder;

    final BitmapFileStore diskCache;
    final BitmapCache memoryCache;
    final ImageDecoder imageDecoder;
    final ImageDownloader downloader;
    final BitmapCallback displayer;
    final ImageDownloader localOnlyDownloader;
    final ImageDownloader httpStreamDownloader;

    /**
     * Each dimension falls back on its own: with width 0 and height 800 on a 1080x1920 screen, the
     * result is 1080x800.
     */
    ImageSize getDisplayImageSize() {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int width = maxImageWidthForMemoryCache;
        if (width <= 0) {
            width = metrics.widthPixels;
        }
        int height = maxImageHeightForMemoryCache;
        if (height <= 0) {
            height = metrics.heightPixels;
        }
        return new ImageSize(width, height);
    }

    BitmapProcessor getPostProcessor() {
        return bitmapProcessor;
    }

    Executor getExecutor() {
        return taskExecutor;
    }

    /** Builder for {@link ImageLoaderConfig}; values left unset get defaults in {@link #build()}. **/
    public static class Builder {

        public static final QueueProcessingType defaultTasksProcessingOrder = QueueProcessingType.FIFO;

        private Context context;
        private int maxImageWidthForMemoryCache = 0;
        private int maxImageHeightForMemoryCache = 0;
        private int maxImageWidthForDiskCache = 0;
        private int maxImageHeightForDiskCache = 0;
        private BitmapProcessor bitmapProcessor = null;
        private Executor taskExecutor = null;
        private Executor taskExecutorForCachedImages = null;
        private boolean customExecutorEnabled = false;
        private boolean customExecutorForCachedImagesEnabled = false;
        /**
         * Pool size, priority and processing order are used only when applyDefaults creates the
         * executors; a supplied executor ignores them.
         */
        private int threadPoolSize = 3;
        private int threadPriority = 3;
        private boolean memoryCacheWrapped = false;
        private QueueProcessingType tasksProcessingOrder = defaultTasksProcessingOrder;
        /**
         * A nonzero value means a size was requested, which memoryCache() checks so it can warn
         * that the two settings overlap.
         */
        private int memoryCacheSize = 0;
        private long diskCacheSize = 0;
        private int diskCacheFileCount = 0;
        private BitmapCache memoryCache = null;
        private BitmapFileStore diskCache = null;
        private Hasher diskCacheFileNameGenerator = null;
        private ImageDownloader downloader = null;
        private BitmapCallback displayer;
        private ImageDecoder imageDecoder;
        private boolean writeLogs = false;

        /**
         * @param context any context; its application context is kept
         */
        public Builder(Context context) {
            // Keeping only the application context avoids holding a short-lived component; the
            // config later reads its Resources from this context.
            this.context = context.getApplicationContext();
        }

        /**
         * @param threadPoolSize Number of threads in the thread pool which will load images.<br /> Default value - 3
         */
        public Builder threadPoolSize(int threadPoolSize) {
            // The warning does not reject the value; it is stored and takes effect only for
            // executors that applyDefaults creates.
            if (taskExecutor != null || taskExecutorForCachedImages != null) {
                Logger.warn("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls "
                        + "can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
            }
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        /**
         * @param threadPriority Priority for the loading threads, clamped to
         *                       {@link Thread#MIN_PRIORITY}..{@link Thread#MAX_PRIORITY}.<br /> Default value - 3
         */
        public Builder threadPriority(int threadPriority) {
            if (taskExecutor != null || taskExecutorForCachedImages != null) {
                Logger.warn("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls "
                        + "can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
            }
            // Out-of-range values are clamped rather than rejected: 0 becomes Thread.MIN_PRIORITY
            // (1) and 12 becomes Thread.MAX_PRIORITY (10).
            if (threadPriority < Thread.MIN_PRIORITY) {
                this.threadPriority = Thread.MIN_PRIORITY;
            } else {
                if (threadPriority > Thread.MAX_PRIORITY) {
                    this.threadPriority = Thread.MAX_PRIORITY;
                } else {
                    this.threadPriority = threadPriority;
                }
            }
            return this;
        }

        /**
         * Sets custom {@link BitmapCache memory cache} for {@link ImageLoaderConfig}.
         * <b>NOTE:</b> If you use this method then the memory cache size is not used.
         */
        public Builder memoryCache(BitmapCache memoryCache) {
            // Only a warning; the supplied cache wins because applyDefaults builds a default
            // memory cache only when this field is still null.
            if (memoryCacheSize != 0) {
                Logger.warn("memoryCache() and memoryCacheSize() calls overlap each other");
            }
            this.memoryCache = memoryCache;
            return this;
        }

        /**
         * Sets custom {@link BitmapFileStore disk cache} for {@link ImageLoaderConfig}.<br /> <br />
         * <b>NOTE:</b> If you use this method then the disk cache size, file count and file name generator are not used.
         *
         * @param diskCache Cache can hold files represented cached images
         */
        public Builder diskCache(BitmapFileStore diskCache) {
            // The supplied cache wins over size, file count and file name generator, because
            // applyDefaults uses those only when diskCache is null.
            if (diskCacheSize > 0 || diskCacheFileCount > 0) {
                Logger.warn("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
            }
            if (diskCacheFileNameGenerator != null) {
                Logger.warn("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
            }
            this.diskCache = diskCache;
            return this;
        }

        /**
         * Sets order of image tasks execution queue.<br /> Default value - {@link QueueProcessingType#FIFO}
         */
        public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingOrder) {
            if (taskExecutor != null || taskExecutorForCachedImages != null) {
                Logger.warn("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls "
                        + "can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
            }
            this.tasksProcessingOrder = tasksProcessingOrder;
            return this;
        }

        public Builder imageDecoder(ImageDecoder imageDecoder) {
            this.imageDecoder = imageDecoder;
            return this;
        }

        /**
         * Builds configured {@link ImageLoaderConfig} object
         */
        public ImageLoaderConfig build() {
            // applyDefaults writes its defaults back into the builder, so calling build() again
            // reuses the executors and caches created by the first call.
            applyDefaults();
            return new ImageLoaderConfig(this);
        }

        private void applyDefaults() {
            // A null executor means none was supplied, so a default one is built from pool size,
            // priority and order; otherwise the custom flag is set.
            if (taskExecutor == null) {
                taskExecutor = DefaultConfigFactory
                        .createExecutor(threadPoolSize, threadPriority, tasksProcessingOrder);
            } else {
                customExecutorEnabled = true;
            }
            if (taskExecutorForCachedImages == null) {
                taskExecutorForCachedImages = DefaultConfigFactory
                        .createExecutor(threadPoolSize, threadPriority, tasksProcessingOrder);
            } else {
                customExecutorForCachedImagesEnabled = true;
            }

            // The file name generator is needed only for a default disk cache, so it is created
            // here and nowhere else.
            if (diskCache == null) {
                if (diskCacheFileNameGenerator == null) {
                    diskCacheFileNameGenerator = DefaultConfigFactory.createFileNameGenerator();
                }
                diskCache = DefaultConfigFactory.createDiskCache(context, diskCacheFileNameGenerator, diskCacheSize,
                        diskCacheFileCount);
            }
            if (memoryCache == null) {
                memoryCache = DefaultConfigFactory.createMemoryCache(context, memoryCacheSize);
            }
            // Wrapping comes after default creation so that either a supplied or a default memory
            // cache ends up inside DedupImageCache.
            if (memoryCacheWrapped) {
                memoryCache = new DedupImageCache(memoryCache,KeyComparatorFactory.createDefault());
            }

            if (downloader == null) {
                downloader = DefaultConfigFactory.createDownloader(context);
            }
            if (displayer == null) {
                displayer = DefaultConfigFactory.createDisplayer(writeLogs);
            }
            if (imageDecoder == null)
                imageDecoder = ImageDecoder.createDefault();
        }
    }

    private ImageLoaderConfig(final Builder builder) {
        // Taken from the application context saved by the builder; getDisplayImageSize reads
        // screen metrics from it.
        resources = builder.context.getResources();

        maxImageWidthForMemoryCache = builder.maxImageWidthForMemoryCache;
        maxImageHeightForMemoryCache = builder.maxImageHeightForMemoryCache;
        maxImageWidthForDiskCache = builder.maxImageWidthForDiskCache;
        maxImageHeightForDiskCache = builder.maxImageHeightForDiskCache;
        bitmapProcessor = builder.bitmapProcessor;

        taskExecutor = builder.taskExecutor;
        taskExecutorForCachedImages = builder.taskExecutorForCachedImages;
        threadPoolSize = builder.threadPoolSize;
        threadPriority = builder.threadPriority;
        tasksProcessingOrder = builder.tasksProcessingOrder;
        diskCache = builder.diskCache;
        memoryCache = builder.memoryCache;
        imageDecoder = builder.imageDecoder;
        downloader = builder.downloader;
        displayer = builder.displayer;
        customExecutorEnabled = builder.customExecutorEnabled;
        customExecutorForCachedImagesEnabled = builder.customExecutorForCachedImagesEnabled;

        // Both wrappers read this.downloader, so they must be created after the downloader field
        // is assigned or they would wrap null.
        localOnlyDownloader = new LocalOnlyDownloader(this.downloader);
        httpStreamDownloader = new HttpWrappingDownloader(this.downloader);

        // Logger's flag is global, so the most recently built config decides whether logs are
        // written.
        Logger.setWriteLogs(builder.writeLogs);
    }

    private static class HttpWrappingDownloader implements ImageDownloader {

        private final ImageDownloader delegate;

        public HttpWrappingDownloader(ImageDownloader delegate) {
            this.delegate = delegate;
        }

        @Override
        public InputStream getStream(String uri, Object extra) {
            // The stream is fetched for every scheme first; only HTTP and HTTPS streams are then
            // wrapped in WrappedHttpStream, and others are returned unchanged.
            InputStream stream = delegate.getStream(uri, extra);
            switch (ImageDownloader.Scheme.ofUri(uri)) {
                case HTTP:
                case HTTPS:
                    return new WrappedHttpStream(stream);
                default:
                    return stream;
            }
        }
    }

    private static class LocalOnlyDownloader implements ImageDownloader {

        private final ImageDownloader delegate;

        public LocalOnlyDownloader(ImageDownloader delegate) {
            this.delegate = delegate;
        }

        @Override
        public InputStream getStream(String uri, Object extra) {
            // The scheme is checked before delegating, so an HTTP or HTTPS URI throws
            // IllegalStateException without any request reaching the delegate; other schemes pass
            // straight through.
            switch (ImageDownloader.Scheme.ofUri(uri)) {
                case HTTP:
                case HTTPS:
                    throw new IllegalStateException();
                default:
                    return delegate.getStream(uri, extra);
            }
        }
    }
}
