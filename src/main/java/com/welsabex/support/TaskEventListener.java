/*
 * Single-method callback that receives a ReportData for each task event delivered to it.
 */
package com.welsabex.support;

public interface TaskEventListener {
    void onTaskEvent(ReportData data);
}
