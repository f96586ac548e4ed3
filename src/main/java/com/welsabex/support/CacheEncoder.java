/*
 * Serialises a CacheData with DataOutputStream, using one record writer for both sections because
 * a history entry is also a value.
 */
package com.welsabex.support;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes CacheData as: the count of current values, each as id, value, time; then the count of
 * history entries, each as id, value, time. CacheDecoder reads it back.
 */
public class CacheEncoder {

    public byte[] encode(CacheData data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each count comes before its records so the decoder knows how many to read. Map records
        // follow HashMap iteration order, and the decoder does not rely on that order.
        out.writeInt(data.getExtras().size());
        for (Map.Entry<String, CacheValue> extra : data.getExtras().entrySet()) {
            write(out, extra.getKey(), extra.getValue());
        }
        out.writeInt(data.getEntries().size());
        for (CacheEntry entry : data.getEntries()) {
            write(out, entry.id, entry);
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static void write(DataOutputStream out, String id, CacheValue value) throws IOException {
        out.writeUTF(id);
        // writeUTF stores modified UTF-8 behind a two-byte length and throws
        // UTFDataFormatException for strings over 65535 encoded bytes.
        out.writeUTF(value.value);
        out.writeLong(value.timestamp);
    }
}
