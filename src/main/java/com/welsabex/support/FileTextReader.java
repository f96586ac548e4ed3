/*
 * Finds the ZIP end-of-central-directory record, reads the signing block that sits just before the
 * central directory and checks its footer. It then walks the id-value pairs until the id matches.
 * Any malformed size or read error ends in null.
 */
package com.welsabex.support;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a text value that a publishing tool wrote into an APK's signing block (APK Signature
 * Scheme v2) under an id.
 */
public class FileTextReader {
    /**
     * The two halves of the 16-byte magic that closes the signing block, compared as little-endian
     * longs.
     */
    private static final long MAGIC_LO = 0x20676953204b5041L, MAGIC_HI = 0x3234206b636f6c42L;

    /** The UTF-8 text stored under the id, or null when the file has no such value. */
    public static String readDecrypted(File file, int id) {
        try (RandomAccessFile apk = new RandomAccessFile(file, "r")) {
            long cdOffset = centralDirectoryOffset(apk);
            // The block needs at least 32 bytes: its leading 8-byte size plus the 24-byte footer.
            if (cdOffset < 32) {
                return null;
            }
            ByteBuffer footer = read(apk, cdOffset - 24, 24);
            long blockSize = footer.getLong(0);
            if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI
                    || blockSize < 24 || blockSize > cdOffset - 8) {
                return null;
            }
            // The pairs lie between the leading size field and the trailing size and magic.
            ByteBuffer pairs = read(apk, cdOffset - blockSize, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int pairId = pairs.getInt();
                // Each pair is an 8-byte length, a 4-byte id and length - 4 value bytes; a length
                // that overruns the block aborts the whole search.
                if (length < 4 || length - 4 > pairs.remaining()) {
                    return null;
                }
                byte[] value = new byte[(int) (length - 4)];
                pairs.get(value);
                if (pairId == id) {
                    return new String(value, "UTF-8");
                }
            }
        } catch (IOException e) {
            e.getMessage();
        }
        return null;
    }

    /** The central directory's offset from the end-of-central-directory record. */
    private static long centralDirectoryOffset(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        // The record is 22 bytes plus a comment of up to 0xffff bytes, so only that tail is
        // scanned, backward from the last possible start; a file shorter than 22 bytes finds
        // nothing and gives -1.
        int max = (int) Math.min(length, 22 + 0xffff);
        ByteBuffer tail = read(apk, length - max, max);
        for (int i = max - 22; i >= 0; i--) {
            if (tail.getInt(i) == 0x06054b50) {
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
