package com.welsabex.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide cache that merges the entries and extras of its valid CacheItems into one CacheData
 * and persists it to umeng_it.cache in the app files dir. Ids of items that became invalid are
 * kept in preferences, and addItem rejects them.
 */
public class UmengItemCache {

    /**
     * Ids are stored as one comma-joined string under "invld_id". Empty segments are dropped on
     * load, so "a,,b" loads as {a, b}.
     */
    public static class InvalidIdStore {

        private Set<String> invalidIdSet = new HashSet<>();
        private Context context;

        public InvalidIdStore(Context context) {
            this.context = context;
        }

        public void load() {
            SharedPreferences preferences = SharedPrefsHelper.getSharedPreferences(context);

            String ids = preferences.getString("invld_id", null);
            if (!TextUtils.isEmpty(ids)) {
                String[] idArray = ids.split(",");
                if (idArray != null) {
                    for (String id : idArray) {
                        if (!TextUtils.isEmpty(id)) {
                            invalidIdSet.add(id);
                        }
                    }
                }
            }
        }

        public void addInvalidId(String id) {
            invalidIdSet.add(id);
        }

        public void save() {
            // An empty set writes nothing, so the stored list is never cleared here.
            if (!invalidIdSet.isEmpty()) {

                StringBuilder builder = new StringBuilder();
                for (String id : invalidIdSet) {
                    builder.append(id);
                    builder.append(',');
                }

                // Removes the trailing comma: {a, b} becomes "a,b".
                builder.deleteCharAt(builder.length() - 1);

                SharedPreferences preferences = SharedPrefsHelper.getSharedPreferences(context);
                preferences.edit()
                        .putString("invld_id", builder.toString())
                        .commit();
            }
        }

        public boolean isValidId(String id) {
            return !invalidIdSet.contains(id);
        }
    }

    private final String cacheFileName = "umeng_it.cache";
    public static UmengItemCache instance;
    private File cacheFile;
    private CacheData cacheData = null;
    private Set<CacheItem> items = new HashSet<CacheItem>();
    private long cacheExpiry;
    private InvalidIdStore invalidIds = null;

    private long lastCheckTime;

    UmengItemCache(Context ctx) {
        cacheFile = new File(ctx.getFilesDir(), cacheFileName);
        // 24 h in ms (86,400,000). This is also the minimum gap between refreshExpiredItems
        // passes.
        cacheExpiry = 60 * 60 * 24 * 1000;
        invalidIds = new InvalidIdStore(ctx);
        invalidIds.load();
    }

    /**
     * Returns null when the file is absent or cannot be read or decoded. Errors are only printed.
     */
    private CacheData readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }
        FileInputStream fp = null;
        try {
            fp = new FileInputStream(cacheFile);
            byte[] bytes = IoUtils.readAll(fp);
            CacheData cacheData = new CacheData();
            new CacheDecoder().decode(cacheData, bytes);
            return cacheData;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fp);
        }
        return null;
    }

    private void rebuildCacheData() {
        CacheData newCacheData = new CacheData();
        Map<String, CacheValue> extras = new HashMap<String, CacheValue>();
        List<CacheEntry> cacheEntries = new ArrayList<CacheEntry>();
        // Extras are keyed by item id. Entries are concatenated in HashSet iteration order, which
        // is unspecified.
        for (CacheItem item : items) {
            if (!item.isValid()) {
                continue;
            }

            if (item.getExtra() != null) {
                extras.put(item.getId(), item.getExtra());
            }

            if (item.getEntries() != null && !item.getEntries().isEmpty()) {
                cacheEntries.addAll(item.getEntries());
            }
        }

        newCacheData.setEntries(cacheEntries);
        newCacheData.setExtras(extras);
        // Swapped under the instance lock, which is the same monitor used by getInstance,
        // loadCache and the encode in writeCacheFile.
        synchronized (UmengItemCache.this) {
            cacheData = newCacheData;
        }
    }

    private void writeCacheFile(CacheData cacheData) {
        if (cacheData == null) {
            return;
        }

        try {
            byte[] data = null;
            synchronized (this) {
                CacheEncoder encoder = new CacheEncoder();
                data = encoder.encode(cacheData);
            }
            if (data != null) {
                IoUtils.writeBytes(cacheFile, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Items are registered before loadCache so each one binds to the data read from disk.
     */
    static public synchronized UmengItemCache getInstance(Context ctx) {
        if (null == instance) {
            instance = new UmengItemCache(ctx);
            instance.addItem(new AppInfoCacheItem(ctx));
            instance.addItem(new DeviceCacheItem(ctx));
            instance.addItem(new NetworkCacheItem(ctx));
            instance.addItem(new ConfigCacheItem(ctx));
            instance.addItem(new SdkCacheItem(ctx));
            instance.addItem(new MacAddressInfo(ctx));
            instance.addItem(new DefaultCacheItem());
            instance.addItem(new ExtraCacheItem(ctx));
            instance.loadCache();
        }

        return instance;
    }

    public void saveCache() {
        if (cacheData != null) {
            writeCacheFile(cacheData);
        }
    }

    public boolean addItem(CacheItem item) {
        if (invalidIds.isValidId(item.getId())) {
            return items.add(item);
        } else {
            return false;
        }
    }

    public CacheData getCacheData() {
        return cacheData;
    }

    /**
     * The first call always runs, because lastCheckTime starts at 0. The timestamp is updated even
     * when nothing changed.
     */
    public void refreshExpiredItems() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCheckTime < cacheExpiry) {
            return;
        }

        boolean dataChanged = false;
        for (CacheItem item : items) {
            if (!item.isValid()) {
                continue;
            }

            if (!item.isExpired()) {
                continue;
            }

            dataChanged = true;
            // Items that turned invalid after refreshing are remembered and skipped next time
            if (!item.isValid()) {
                invalidIds.addInvalidId(item.getId());
            }
        }

        // Rebuilds first so that saveCache writes the new snapshot rather than the old one.
        if (dataChanged) {
            rebuildCacheData();
            invalidIds.save();
            saveCache();
        }
        lastCheckTime = currentTime;
    }

    public void clearItemData() {
        boolean dataChanged = false;
        for (CacheItem item : items) {
            if (!item.isValid()) {
                continue;
            }
            if (item.getEntries() == null || item.getEntries().isEmpty()) {
                continue;
            }
            item.setEntries(null);
            dataChanged = true;
        }

        if (dataChanged) {
            rebuildCacheData();
            cacheData.setDirty(false);
            saveCache();
        }
    }

    public void loadCache() {
        CacheData d = readCacheFile();
        if (d == null) {
            return;
        }

        // Invalid items are collected first and removed afterwards. Removing them inside the loop
        // would throw ConcurrentModificationException. They leave only this instance's set, not
        // the persisted invalid-id list.
        List<CacheItem> invalidItems = new ArrayList<CacheItem>(items.size());
        synchronized (this) {
            cacheData = d;
            for (CacheItem item : items) {
                item.bindCache(cacheData);

                if (!item.isValid()) {
                    invalidItems.add(item);
                }
            }

            for (CacheItem item : invalidItems) {
                items.remove(item);
            }
        }

        // Replaces the data read from the file with a merge of only the items that are still
        // valid.
        rebuildCacheData();
    }


}
