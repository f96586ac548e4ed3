package com.welsabex.support;

/**
 * Simple bit buffer implementation using byte array.
 */
final class BitBuffer {
    /**
     * One byte per bit, holding 0 or 1. The array length is the bit capacity.
     */
    private final byte[] bits;
    /**
     * Index of the next bit to append, advanced only by appendBits.
     */
    private int position;

    /**
     * Constructor
     *
     * @param size the number of bits this buffer can hold.
     */
    BitBuffer(int size) {
        bits = new byte[size];
        position = 0;
    }

    /**
     * Sets the bit at given index position.
     *
     * @param index bit position
     * @param value enabled or disabled
     */
    private void setBit(int index, boolean value) {
        bits[index] = (byte) (value ? 1 : 0);
    }

    /**
     * Appends the bit sequence, enabled or disabled.
     *
     * @param enable given bit enabled or disabled
     * @param length the number of consecutive bits to set
     */
    void appendBits(boolean enable, int length) {
        // Writing past the capacity throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < length; i++) {
            setBit(position++, enable);
        }
    }

    /**
     * Creates an byte array that has the bit expanded to byte.
     *
     * @param multiplier bit multiplier
     * @return expanded byte array
     */
    byte[] expand(int multiplier) {
        // Repeats each bit multiplier times, so [1,0] with 3 gives [1,1,1,0,0,0]. A multiplier of
        // 0 gives an empty array, and a negative one throws.
        byte[] newbits = new byte[bits.length * multiplier];
        for (int i = 0; i < newbits.length; i++) {
            newbits[i] = bits[i / multiplier];
        }
        return newbits;
    }
}
