/*
 * An immutable holder of two bytes and an int, set once in the constructor and read through public
 * final fields.
 */
package com.welsabex.support;

public final class TripleValue {
    public final byte first;
    public final byte second;
    public final int value;

    public TripleValue(byte first, byte second, int value) {
        this.first = first;
        this.second = second;
        this.value = value;
    }
}
