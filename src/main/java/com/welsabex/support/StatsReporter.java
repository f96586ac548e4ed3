package com.welsabex.support;

import java.util.HashMap;
import java.util.Map;

/** Reports one event at once through StatisticsManager (category "stat"). */
public class StatsReporter {

    public static void report(String event, Map<String, String> data) {
        StatisticsManager.onEvent("stat", event, data);
        StatisticsManager.flush();
    }

    /** A screen opened by an action: the action's name, and where it came from as "from". */
    public static void reportLaunch(BaseAction action) {
        Map<String, String> data = new HashMap<>();
        data.put("from", action.getUrl());
        report(action.getActionName(), data);
    }
}
