/*
 * Immutable pair of a value string and its millisecond timestamp. It serves as an item's current
 * value and, through CacheEntry, as a history record.
 */
package com.welsabex.support;

/**
 * A value and the time (ms) it was read.
 */
public class CacheValue {

    public final String value;
    public final long timestamp;

    public CacheValue(String value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
}
