/*
 * Reads channel information from the installed APK at the application's source path and returns
 * only the channel name.
 */
package com.welsabex.support;

import android.content.Context;

import java.io.File;

/**
 * The channel the installed APK was published through (written into its signing block), or null.
 */
public class ChannelUtils {
    public static String getChannel(Context context) {
        try {
            ChannelInfo info = ChannelFileReader.readChannelInfo(new File(context.getApplicationInfo().sourceDir));
            return info == null ? null : info.getChannel();
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
}
