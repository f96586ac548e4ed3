package com.pw.pccontrol.activity.task;

import com.welsabex.support.DownloadTask;

import java.util.Set;

/**
 * Receives a set of DownloadTask. The adapter reports its selection through ItemSetCallback
 * instead.
 */
public interface SelectionCallback {
	public void onSelectionChanged(Set<DownloadTask> tasks);
}
