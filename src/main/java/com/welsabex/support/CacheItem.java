/*
 * Base for followed values: a subclass supplies getValue, and the item compares each fresh read
 * with its stored current value. It records a timestamped history entry only when the value
 * changes. bindCache restores state from decoded data, and isExpired then updates that state in
 * place, appending to the list that bindCache built.
 */
package com.welsabex.support;

import java.util.ArrayList;
import java.util.List;

/**
 * One value that UmengItemCache follows, under an id: its current value (the extra) and the
 * history of its values (the entries). An item whose value cannot be read becomes invalid.
 */
public abstract class CacheItem {

    private final String id;
    private CacheValue extra;
    private List<CacheEntry> entries;
    private boolean valid = true;

    public CacheItem(String id) {
        this.id = id;
    }

    /**
     * @return the value now, or null if it cannot be read
     */
    public abstract String getValue();

    public String getId() {
        return id;
    }

    public boolean isValid() {
        return valid;
    }

    public CacheValue getExtra() {
        return extra;
    }

    public List<CacheEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<CacheEntry> entries) {
        this.entries = entries;
    }

    /**
     * Reads the value again. A new value becomes the extra and is added to the entries; a value
     * that cannot be read makes the item invalid.
     *
     * @return true if the item's data changed
     */
    public boolean isExpired() {
        // For example, with extra holding "en_US", a read of "en_US" returns false and adds
        // nothing. A read of "de_DE" replaces extra and appends one entry that carries the same
        // timestamp.
        String value = getValue();
        if (value == null) {
            // Nothing sets valid back to true, so the item stays invalid even if a later read
            // succeeds.
            valid = false;
            return true;
        }
        if (extra != null && value.equals(extra.value)) {
            return false;
        }
        long now = System.currentTimeMillis();
        extra = new CacheValue(value, now);
        if (entries == null) {
            entries = new ArrayList<>();
        }
        entries.add(new CacheEntry(id, value, now));
        return true;
    }

    /**
     * Takes this item's extra and entries from data read from the cache file.
     */
    public void bindCache(CacheData data) {
        extra = data.getExtras().get(id);
        // A new list holds only this item's entries, so appending to it leaves the data's list
        // unchanged. With no saved value, extra becomes null and the next read counts as a change.
        entries = new ArrayList<>();
        for (CacheEntry entry : data.getEntries()) {
            if (id.equals(entry.id)) {
                entries.add(entry);
            }
        }
    }
}
