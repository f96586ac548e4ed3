/*
 * Handles a pick from the menu shown for tasks with status 1 or 2, using the task and adapter held
 * by the shared click listener.
 */
package com.pw.pccontrol.activity.task;

import android.content.DialogInterface;

import com.welsabex.support.UploadTaskDao;

class RunningMenuListener implements DialogInterface.OnClickListener {
	RunningMenuListener(TaskItemClickListener _clickListener) {
		clickListener = _clickListener;
	}

	final TaskItemClickListener clickListener;

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// Status 3 is stored before stopping, so the upload's later callbacks, which only
			// change tasks still at status 1, leave it as is.
			clickListener.item.setStatus(3);
			UploadTaskDao.getInstance().updateTask(clickListener.item);
			FileTasksManager.getInstance().stopUploadTask(clickListener.item);
			break;

		case 1:
			clickListener.adapter.confirmDelete(clickListener.item);
			break;

		case 2:
			clickListener.adapter.showDetails(clickListener.item);
			break;
		}
	}
}
