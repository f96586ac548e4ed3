/*
 * Reacts to a tap on a task row. While any task is selected, the tap toggles that task in the
 * adapter's shared selection set, syncs the row's checkbox and notifies the adapter's listener.
 * Otherwise it opens a menu chosen by the task's status, and that menu's listener reads this
 * object's adapter and item fields.
 */
package com.pw.pccontrol.activity.task;

import android.view.View;
import android.widget.CheckBox;

import com.welsabex.support.FolderTask;

class TaskItemClickListener implements View.OnClickListener {
	TaskItemClickListener(TaskListAdapter _adapter, FolderTask _item, CheckBox _mCheckBox) {
		adapter = _adapter;
		item = _item;
		checkBox = _mCheckBox;
	}

	final TaskListAdapter adapter;
	final FolderTask item;
	final CheckBox checkBox;

	public void onClick(View v) {
		if (adapter.selectedTasks.size() > 0) {
			if (adapter.selectedTasks.contains(item)) {
				adapter.selectedTasks.remove(item);
				checkBox.setChecked(false);
			} else {
				adapter.selectedTasks.add(item);
				checkBox.setChecked(true);
			}
			if (adapter.listener != null)
				adapter.listener.onItemsChanged(adapter.selectedTasks);
		} else {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(adapter.context);
			// Status 1 or 2 gets the running menu, 3 the failed menu, and any other status the
			// idle menu.
			if (item.getStatus() == 1 
				|| item.getStatus() == 2) {
				builder.setItems(adapter.runningMenuItems, new RunningMenuListener(this));
			} else if (item.getStatus() == 3) {
				builder.setItems(adapter.failedMenuItems, new PausedMenuListener(this));
			} else {
				builder.setItems(adapter.idleMenuItems, new DefaultMenuListener(this));
			}
			builder.create().show();
		}
	}
}
