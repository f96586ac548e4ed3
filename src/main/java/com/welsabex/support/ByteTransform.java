package com.welsabex.support;

/**
 * Numbers in the PC program's datagrams and frames are big-endian; listings (command 3/1) are
 * sent as they are.
 */
public class ByteTransform {
    /** Reads len bytes (1 to 4) at off as an unsigned big-endian number. */
    public static int readUnsigned(byte[] data, int off, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (data[off + i] & 0xff);
        }
        return value;
    }

    public static short bytesToShort(byte[] data) {
        return (short) readUnsigned(data, 0, 2);
    }

    public static long bytesToLong(byte[] data) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (data[i] & 0xff);
        }
        return value;
    }

    public static byte[] subBytes(byte[] data, int off, int len) {
        byte[] part = new byte[len];
        System.arraycopy(data, off, part, 0, len);
        return part;
    }

    public static byte[] decode(byte[] data) {
        return data;
    }
}
