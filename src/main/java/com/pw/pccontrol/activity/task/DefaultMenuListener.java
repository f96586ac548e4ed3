/*
 * Handles a pick from the menu shown for tasks whose status is not 1, 2 or 3: index 0 asks to
 * confirm deletion, 1 restarts the upload through the task manager, and 2 shows details.
 */
package com.pw.pccontrol.activity.task;

import android.content.DialogInterface;

class DefaultMenuListener implements DialogInterface.OnClickListener {
	DefaultMenuListener(TaskItemClickListener _clickListener) {
		clickListener = _clickListener;
	}

	final TaskItemClickListener clickListener;

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			clickListener.adapter.confirmDelete(clickListener.item);
			break;

		case 1:
			FileTasksManager.getInstance().restartUploadTask(clickListener.item);
			break;

		case 2:
			clickListener.adapter.showDetails(clickListener.item);
			break;
		}
	}
}
