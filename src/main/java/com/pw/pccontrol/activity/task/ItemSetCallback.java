/*
 * Single-method callback that receives a set of TaskInfo items.
 */
package com.pw.pccontrol.activity.task;

import com.welsabex.support.TaskInfo;

import java.util.Set;

public interface ItemSetCallback {
    void onItemsChanged(Set<TaskInfo> items);
}
