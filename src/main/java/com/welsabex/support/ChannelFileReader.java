/*
 * Reads a decrypted text file as a flat JSON object of string values and splits its "channel"
 * entry from the other properties. An unreadable file or bad JSON gives null rather than a thrown
 * JSON error.
 */
package com.welsabex.support;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelFileReader {
    public static String readFileText(File file) {
        return FileTextReader.readDecrypted(file, 0x71777777);
    }

    public static ChannelInfo readChannelInfo(File file) {
        Map<String, String> props = readJsonMap(file);
        if (props == null) {
            return null;
        }
        // A missing "channel" key gives a null channel. Removing the key leaves only the extra
        // properties in the map handed to ChannelInfo.
        String channel = props.get("channel");
        props.remove("channel");
        return new ChannelInfo(channel, props);
    }

    public static Map<String, String> readJsonMap(File file) {
        try {
            String json = readFileText(file);
            if (json == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(json);
            Iterator<?> keys = jsonObject.keys();
            Map<String, String> map = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                String val = jsonObject.getString(key);
                map.put(key, val);
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
