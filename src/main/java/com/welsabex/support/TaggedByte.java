/*
 * Holds a public byte with a verbose flag; enabled and label are always false and null.
 */
package com.welsabex.support;

import java.io.Serializable;

public class TaggedByte implements Serializable {
    public final byte value;

    private final boolean enabled;
    private final String label;

    private final boolean verbose;

    public TaggedByte(byte value, boolean verbose) {
        this.value = value;
        this.enabled = false;
        this.label = null;
        this.verbose = verbose;
    }

    public TaggedByte(byte value) {
        // Sets verbose to false.
        this(value, false);
    }
}
