/*
 * Turns a dialog item index into an action on the parent listener's task, cast to FolderTask:
 * confirm its deletion, restart it as an upload, or show its details.
 */
package com.pw.pccontrol.activity.task;

import android.content.DialogInterface;

import com.welsabex.support.FolderTask;

class FolderMenuListener implements DialogInterface.OnClickListener {
	final FinishedItemClickListener parent;

	FolderMenuListener(FinishedItemClickListener temp) {
		this.parent = temp;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any index other than 0, 1 or 2 does nothing.
		switch (which) {
		case 0:
			parent.outer.confirmDeleteFolder((FolderTask) parent.task);
			break;
		case 1:
			FileTasksManager.getInstance().restartUploadTask((FolderTask) parent.task);
			break;
		case 2:
			parent.outer.showFolderDetails((FolderTask)parent.task);
			break;
		}
	}
}
