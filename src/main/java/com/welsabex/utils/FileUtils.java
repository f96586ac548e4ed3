/*
 * File helpers built on java.io streams, sharing one private lock for the Locked read and write
 * and one 8 KB copy loop. The writers create parent folders and truncate the target. Failure comes
 * back as false, as null, or for writeStreamToFile as an unchecked RuntimeException. writeBytes
 * and writeStreamToFile take no lock, so only calls that both go through the Locked methods are
 * kept apart.
 */
package com.welsabex.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. The "Locked" reads and writes take one lock, so they never see each other's
 * half-written files.
 */
public final class FileUtils {

    /**
     * One lock covers every file, so Locked calls on different files also wait for each other.
     */
    private static final Object LOCK = new Object();

    private FileUtils() {
    }

    /**
     * @return the name without its last ".ext" ("a.tar.gz" gives "a.tar"; a leading dot stays)
     */
    public static String getFileNameWithoutExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The test is dot > 0 rather than >= 0, so ".hidden" stays whole. A name with no dot gets
        // -1 and stays whole too, and "a." gives "a".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Close failures are dropped on purpose, so this never throws.
                e.getMessage();
            }
        }
    }

    /**
     * Creates the parent folders if needed and replaces the file's content.
     *
     * @return false if the file could not be written
     */
    public static boolean writeBytes(File file, byte[] bytes) {
        OutputStream os = null;
        try {
            // The result of mkdirs is ignored. If the folders cannot be made, FileOutputStream
            // throws an IOException, which turns into false.
            file.getParentFile().mkdirs();
            os = new FileOutputStream(file);
            os.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The output stream is closed on both the success and the failure path.
            closeQuietly(os);
        }
    }

    public static boolean writeBytesLocked(File file, byte[] bytes) {
        // The lock is held for the whole write, including creating the folders.
        synchronized (LOCK) {
            return writeBytes(file, bytes);
        }
    }

    /**
     * @return the file's bytes, or null if it cannot be read
     */
    public static byte[] readFileBytesLocked(File file) {
        synchronized (LOCK) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                // The whole file is gathered in memory before being returned.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(is, out);
                return out.toByteArray();
            } catch (IOException e) {
                // A missing file throws FileNotFoundException, which is an IOException, so null
                // stands for both missing and unreadable.
                return null;
            } finally {
                closeQuietly(is);
            }
        }
    }

    /**
     * Copies the stream into the file, replacing its content; the stream stays open.
     *
     * @throws RuntimeException if reading or writing fails
     */
    public static void writeStreamToFile(InputStream is, File file) {
        OutputStream os = null;
        try {
            file.getParentFile().mkdirs();
            os = new FileOutputStream(file);
            // The caller owns the input stream. Only the output stream opened here is closed.
            copy(is, os);
        } catch (IOException e) {
            // IOException is wrapped so callers need not declare it, and the finally block still
            // closes the output first.
            throw new RuntimeException(e);
        } finally {
            closeQuietly(os);
        }
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        // Data is copied in 8192-byte chunks. A 20000-byte stream is written as 8192, 8192 and
        // 3616 bytes.
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream. Only the first n bytes are written, because the
        // last read may fill part of the buffer.
        while ((n = is.read(buffer)) != -1) {
            os.write(buffer, 0, n);
        }
    }
}
