package com.welsabex.support;

/**
 * Immutable holder of two bytes and an int.
 */
public final class TripleValue {
    public final byte first;
    public final byte second;
    public final int value;

    public TripleValue(byte first2, byte second2, int value2) {
        this.first = first2;
        this.second = second2;
        this.value = value2;
    }
}
