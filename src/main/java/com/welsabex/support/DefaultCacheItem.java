/*
 * Its value differs on every process start, so the first read after a start records a new history
 * entry.
 */
package com.welsabex.support;

/**
 * Cached under "uuid": the id made at random for this run of the app.
 */
public class DefaultCacheItem extends CacheItem {

    public DefaultCacheItem() {
        super("uuid");
    }

    @Override
    public String getValue() {
        return DeviceIds.getUniqueId();
    }
}
