/*
 * Rebuilds a CacheData from bytes in the layout CacheEncoder writes: first the current-value map,
 * then the history list.
 */
package com.welsabex.support;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads what CacheEncoder wrote into a CacheData.
 */
public class CacheDecoder {

    public void decode(CacheData data, byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        Map<String, CacheValue> extras = new HashMap<>();
        // Each section starts with an int count, and a zero or negative count reads no records.
        // Bytes that end early make DataInputStream throw EOFException.
        for (int i = in.readInt(); i > 0; i--) {
            String id = in.readUTF();
            extras.put(id, new CacheValue(in.readUTF(), in.readLong()));
        }
        List<CacheEntry> entries = new ArrayList<>();
        for (int i = in.readInt(); i > 0; i--) {
            entries.add(new CacheEntry(in.readUTF(), in.readUTF(), in.readLong()));
        }
        // The data's map and list are replaced only after both sections were read, so a failed
        // read leaves the data unchanged.
        data.setExtras(extras);
        data.setEntries(entries);
    }
}
