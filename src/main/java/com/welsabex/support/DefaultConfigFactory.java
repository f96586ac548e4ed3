/*
 * Static factories for the image loader's default parts: a fixed-size daemon thread pool, a file
 * namer, a folder-backed file store, a byte-measured LRU memory cache, a scheme-based downloader
 * and a pass-through bitmap callback. Each call builds a new instance, so callers that share a
 * part must keep the returned object.
 */
package com.welsabex.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The parts that ImageLoaderConfig.Builder fills in when they were not given.
 */
final class DefaultConfigFactory {

    private DefaultConfigFactory() {
    }

    static Executor createExecutor(int poolSize, final int priority, QueueProcessingType order) {
        // Core and maximum size are both poolSize and the queue is unbounded, so at most poolSize
        // threads run while further tasks wait. The zero keep-alive never applies because the pool
        // never grows past its core size.
        return new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "image-loader");
                // Daemon threads do not keep the JVM from exiting.
                thread.setDaemon(true);
                // setPriority throws IllegalArgumentException for values outside 1 to 10. The pool
                // creates threads when tasks are submitted, so a bad priority fails there rather
                // than in createExecutor.
                thread.setPriority(priority);
                return thread;
            }
        });
    }

    static Hasher createFileNameGenerator() {
        return new HashCodeHasher();
    }

    /**
     * A folder "images" in the app's cache folder, unbounded: size and count limits are not kept.
     */
    static BitmapFileStore createDiskCache(Context context, Hasher names, long size, int fileCount) {
        return new FolderStore(new File(context.getCacheDir(), "images"), names);
    }

    /**
     * @param size the bytes of bitmaps kept; 0 gives an eighth of the app's memory
     */
    static BitmapCache createMemoryCache(Context context, int size) {
        if (size == 0) {
            // Example: with a 256 MB heap limit the cache may hold 32 MB of bitmaps. The result
            // fits an int for any heap limit under 16 GB.
            size = (int) (Runtime.getRuntime().maxMemory() / 8);
        }
        return new MemoryCache(size);
    }

    /**
     * Reads http and https URIs from the network, any other URI through the content resolver
     * (file, content, android.resource).
     */
    static ImageDownloader createDownloader(final Context context) {
        return new ImageDownloader() {
            @Override
            public InputStream getStream(String uri, Object extra) {
                try {
                    switch (Scheme.ofUri(uri)) {
                        case HTTP:
                        case HTTPS:
                            return new URL(uri).openStream();
                        default:
                            // ContentResolver.openInputStream throws FileNotFoundException, an
                            // IOException, for a URI it cannot open.
                            return context.getContentResolver().openInputStream(Uri.parse(uri));
                    }
                } catch (IOException e) {
                    // The IOException is rethrown unchecked, so callers of getStream see an
                    // IllegalStateException whose cause is the original error.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    static BitmapCallback createDisplayer(boolean writeLogs) {
        return new BitmapForwarder();
    }

    private static final class MemoryCache extends LruCache<String, Bitmap> implements BitmapCache {

        MemoryCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are sized by their pixel byte count, so the LRU limit is in bytes, matching
            // the size passed to createMemoryCache.
            return value.getByteCount();
        }

        @Override
        public Collection<String> getKeys() {
            // snapshot returns a copy, so these keys do not change as the cache changes
            // afterwards.
            return snapshot().keySet();
        }

        @Override
        public Bitmap getBitmap(String key) {
            return get(key);
        }

        @Override
        public boolean putBitmap(String key, Bitmap bmp) {
            // put evicts least recently used bitmaps until the total fits the byte limit.
            put(key, bmp);
            return true;
        }

        @Override
        public Bitmap removeBitmap(String key) {
            return remove(key);
        }
    }

    private static final class FolderStore implements BitmapFileStore {

        private final File dir;
        private final Hasher names;

        FolderStore(File dir, Hasher names) {
            this.dir = dir;
            this.names = names;
        }

        @Override
        public File getFile(String key) {
            // The file name is the Hasher's output for the key, placed directly in the store
            // folder.
            return new File(dir, names.hash(key));
        }

        @Override
        public boolean saveStream(String key, InputStream is, IoUtils.ProgressListener l) throws IOException {
            // mkdirs does nothing if the folder already exists. Its result is not checked, so a
            // failure surfaces as FileNotFoundException from the stream opened next.
            dir.mkdirs();
            File file = getFile(key);
            OutputStream os = new FileOutputStream(file);
            boolean saved = false;
            try {
                saved = IoUtils.copy(is, os, l, is.available());
            } finally {
                IoUtils.closeQuietly(os);
                // A copy that returned false or threw leaves no partial file behind.
                if (!saved) {
                    file.delete();
                }
            }
            return saved;
        }

        @Override
        public boolean saveBitmap(String key, Bitmap bmp) throws IOException {
            dir.mkdirs();
            OutputStream os = new FileOutputStream(getFile(key));
            try {
                // PNG is lossless, so the encoder ignores the quality value of 100.
                return bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            } finally {
                IoUtils.closeQuietly(os);
            }
        }
    }
}
