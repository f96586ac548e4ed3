/*
 * Handles a tap on one row of FinishedTaskListAdapter, working through that adapter's selected
 * set, listener, context and menu arrays. While a selection exists, a tap toggles this row and
 * reports the live set. Otherwise it opens the file menu for a DownloadTask or the folder menu for
 * any other TaskInfo, passing itself so FileMenuListener or FolderMenuListener can reach the task
 * and adapter.
 */
package com.pw.pccontrol.activity.task;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.welsabex.support.DownloadTask;
import com.welsabex.support.TaskInfo;

class FinishedItemClickListener implements View.OnClickListener {
	final TaskInfo task;
	final FinishedTaskListAdapter outer;
	/**
	 * The row's checkbox, kept in step with the selected set on each toggle.
	 */
	final CheckBox box;

	FinishedItemClickListener(FinishedTaskListAdapter temp, TaskInfo task, CheckBox box) {
		this.outer = temp;
		this.task = task;
		this.box = box;
	}

	@Override
	public void onClick(View v) {
		
		// While any task is selected, a click toggles this row instead of opening the menu.
		// setChecked also fires the row's checkbox listener, so the callback can run twice per
		// click.
		if (outer.selected.size() > 0) {
			if (outer.selected.contains(task)) {
				outer.selected.remove(task);
				box.setChecked(false);
			} else {
				outer.selected.add(task);
				box.setChecked(true);
			}
			if (outer.listener != null) {
				outer.listener.onItemsChanged(outer.selected);
			}
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(outer.context);
		// Any task that is not a DownloadTask gets the folder menu.
		if (task instanceof DownloadTask) {
			builder.setItems(outer.fileMenuItems, new FileMenuListener(this));
		} else {
			builder.setItems(outer.folderMenuItems, new FolderMenuListener(this));
		}
		builder.create().show();
	}

}
