package com.welsabex.support;

import java.util.HashMap;

/** Events of the maker's app list. */
public class AppStatistics {

    /** The app list was loaded and shown. */
    public static void reportLoaded() {
        StatsReporter.report("apps_loaded", new HashMap<String, String>());
    }
}
