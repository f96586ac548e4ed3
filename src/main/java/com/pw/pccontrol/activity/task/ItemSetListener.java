/*
 * Single-method callback that receives a set of FolderTask items.
 */
package com.pw.pccontrol.activity.task;

import com.welsabex.support.FolderTask;

import java.util.Set;

public interface ItemSetListener {
    void onItemsChanged(Set<FolderTask> items);
}
