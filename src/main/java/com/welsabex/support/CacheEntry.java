/*
 * A CacheValue tagged with its item's id, so the history of many items can share one list.
 */
package com.welsabex.support;

/**
 * One value that a cache item had, kept in its history under the item's id.
 */
public class CacheEntry extends CacheValue {

    public final String id;

    public CacheEntry(String id, String value, long timestamp) {
        super(value, timestamp);
        this.id = id;
    }
}
