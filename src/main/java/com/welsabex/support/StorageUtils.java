package com.welsabex.support;

import android.os.Environment;

import java.io.File;

/**
 * The phone's shared storage, where downloads are saved.
 */
public class StorageUtils {
    public static class StorageException extends Exception {
        public StorageException(String message) {
            super(message);
        }
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Throws when no storage is mounted. */
    public static File getExternalDir() throws StorageException {
        if (!isStorageAvailable()) {
            throw new StorageException("storage not mounted");
        }
        return Environment.getExternalStorageDirectory();
    }

    /** Bytes free for a download; throws when no storage is mounted. */
    public static long getAvailableBytes() throws StorageException {
        if (!isStorageAvailable()) {
            throw new StorageException("storage not mounted");
        }
        return getFreeSpace();
    }

    public static long getFreeSpace() throws StorageException {
        return getExternalDir().getUsableSpace();
    }
}
