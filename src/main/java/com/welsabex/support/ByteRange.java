/*
 * Represents a start-and-length span of a byte array and writes it to a BitWriter as a length
 * header, then each byte in eight bits.
 */
package com.welsabex.support;

final class ByteRange extends ByteRangeBase {
    private final short start;
    private final short length;

    ByteRange(ByteRangeBase parent, int start, int length) {
        super(parent);
        this.start = (short) start;
        this.length = (short) length;
    }

    @Override
    public String toString() {
        return "<" + start + "::" + (start + length - 1) + ">";
    }

    @Override
    public void writeBits(BitWriter bits, byte[] data) {
        // For example, length 40 writes escape 31 and then 31, then bytes 0–30, then escape 31 and
        // 9, then bytes 31–39. Length 70 writes escape 31 and then 39 in sixteen bits, with no
        // second header.
        for (int i = 0; i < length; i++) {
            if (i == 0 || (i == 31 && length <= 62)) { // header: escape code followed by the length
                bits.write(31, 5);
                if (length > 62) {
                    bits.write((length - 31), 16);
                } else if (i == 0) {
                    // We know the length fits in 5 bits
                    bits.write(Math.min(length, 31), 5);
                } else {
                    bits.write(length - 31, 5);
                }
            }
            bits.write(data[start + i], 8);
        }
    }
}
