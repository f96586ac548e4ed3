/*
 * Static helpers for copying a stream with optional progress, reading a stream into memory,
 * writing bytes to a file and closing quietly through FileUtils.
 */
package com.welsabex.support;

import com.welsabex.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file helpers.
 */
public final class IoUtils {

    /**
     * Told how far a copy has gone; returning false stops it.
     */
    public interface ProgressListener {
        boolean onProgress(int current, int total);
    }

    private IoUtils() {
    }

    /**
     * Copies the stream to the end; total is what the listener is told the whole size is.
     *
     * @return false if the listener stopped the copy
     */
    public static boolean copy(InputStream is, OutputStream os, ProgressListener listener, int total) throws IOException {
        byte[] buffer = new byte[8192];
        int current = 0;
        int n;
        // Neither stream is closed here. The listener is asked after every chunk of up to 8192
        // bytes, so a 20000-byte stream reports 8192, 16384 and 20000 when each read fills the
        // buffer.
        while ((n = is.read(buffer)) != -1) {
            os.write(buffer, 0, n);
            current += n;
            if (listener != null && !listener.onProgress(current, total)) {
                // Bytes already written stay in the output stream when the copy stops early.
                return false;
            }
        }
        return true;
    }

    public static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With no listener the copy always runs to the end, and the total of 0 is never read.
        copy(is, out, null, 0);
        return out.toByteArray();
    }

    public static void writeBytes(File file, byte[] bytes) throws IOException {
        OutputStream os = new FileOutputStream(file);
        // closeQuietly runs even when write throws, so the stream is released while the write
        // error still propagates.
        try {
            os.write(bytes);
        } finally {
            closeQuietly(os);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        FileUtils.closeQuietly(closeable);
    }
}
