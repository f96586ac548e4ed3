/*
 * Immutable pair of the channel name and a map of the other key-value pairs read with it. The map
 * is kept as given.
 */
package com.welsabex.support;

import java.util.Map;

/**
 * The channel an APK was published through, and the other values written beside it.
 */
public class ChannelInfo {
    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
