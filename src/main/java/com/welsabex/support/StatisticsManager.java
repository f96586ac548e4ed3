package com.welsabex.support;

import com.welsabex.http.ApiUrls;
import com.welsabex.http.ResponseStatus;
import com.welsabex.http.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The maker's own analytics. Events are queued as they come and sent together by flush() to the
 * API's STATS_URL (form field "events", a JSON list); a failed send keeps them for the next flush.
 */
public class StatisticsManager {
    private static final List<Map<String, String>> pending = new ArrayList<>();

    public static void report(String category, String event, Map<String, String> data) {
        onEvent(category, event, data);
    }

    public static synchronized void onEvent(String category, String event, Map<String, String> data) {
        Map<String, String> item = new HashMap<>();
        if (data != null) {
            item.putAll(data);
        }
        item.put("cat", category);
        item.put("event", event);
        item.put("time", String.valueOf(System.currentTimeMillis()));
        pending.add(item);
    }

    public static void flush() {
        final List<Map<String, String>> events;
        synchronized (StatisticsManager.class) {
            if (pending.isEmpty()) {
                return;
            }
            events = new ArrayList<>(pending);
            pending.clear();
        }
        Map<String, String> params = new HashMap<>();
        params.put("events", Json.toJson(events));
        new BaseHttpRequest("POST", ApiUrls.STATS_URL, params, null) {
            @Override
            protected void onResponse(HttpResponse<String> response, ResponseStatus result) {
                if (!result.isSuccess()) {
                    requeue(events);
                }
            }

            @Override
            protected void onError(Exception e) {
                requeue(events);
            }
        }.send();
    }

    private static synchronized void requeue(List<Map<String, String>> events) {
        pending.addAll(0, events);
    }
}
