/*
 * Handles a pick from the menu shown for status-3 tasks, reading the task and adapter from the
 * shared click listener.
 */
package com.pw.pccontrol.activity.task;

import android.content.DialogInterface;

import com.welsabex.support.UploadTaskDao;

class PausedMenuListener implements DialogInterface.OnClickListener {
	PausedMenuListener(TaskItemClickListener _clickListener) {
		clickListener = _clickListener;
	}

	final TaskItemClickListener clickListener;

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// Setting status 2 and saving it only changes the stored record; this method starts no
			// upload.
			clickListener.item.setStatus(2);
			UploadTaskDao.getInstance().updateTask(clickListener.item);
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
