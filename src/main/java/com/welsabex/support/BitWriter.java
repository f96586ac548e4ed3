package com.welsabex.support;

/**
 * A growing sequence of bits, written most significant bit first.
 */
final class BitWriter {
    private boolean[] bits = new boolean[64];
    private int size;

    /** Appends the low numBits bits of value. */
    void write(int value, int numBits) {
        if (size + numBits > bits.length) {
            bits = java.util.Arrays.copyOf(bits, Math.max(bits.length * 2, size + numBits));
        }
        for (int i = numBits - 1; i >= 0; i--) {
            bits[size++] = ((value >> i) & 1) != 0;
        }
    }
}
