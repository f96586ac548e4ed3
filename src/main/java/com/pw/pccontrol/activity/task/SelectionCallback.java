package com.pw.pccontrol.activity.task;

import com.welsabex.support.DownloadTask;

import java.util.Set;

/**
 * Receives the set of DownloadTask selected in DownloadTaskListAdapter.
 */
public interface SelectionCallback {
	public void onSelectionChanged(Set<DownloadTask> tasks);
}
