package com.welsabex.support;

/**
 * One run of an encoded byte sequence, linked to the run before it.
 */
abstract class ByteRangeBase {
    final ByteRangeBase parent;

    ByteRangeBase(ByteRangeBase parent) {
        this.parent = parent;
    }

    abstract void writeBits(BitWriter bits, byte[] data);
}
