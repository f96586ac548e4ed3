/*
 * Plain holder that the decoder fills and the encoder reads: a map from item id to its current
 * value, and one list of history entries for all items. Both start empty, so a new instance
 * encodes as two zero counts.
 */
package com.welsabex.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What UmengItemCache keeps: each item's current value by item id, and the items' value history.
 */
public class CacheData {

    private List<CacheEntry> entries = new ArrayList<>();
    private Map<String, CacheValue> extras = new HashMap<>();
    private boolean dirty;

    public List<CacheEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<CacheEntry> entries) {
        this.entries = entries;
    }

    public Map<String, CacheValue> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, CacheValue> extras) {
        this.extras = extras;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
