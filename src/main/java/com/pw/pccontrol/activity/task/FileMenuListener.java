/*
 * Turns a dialog item index into an action on the parent listener's task, cast to DownloadTask:
 * open its file, confirm its deletion, restart it, or show its details.
 */
package com.pw.pccontrol.activity.task;

import android.content.DialogInterface;

import com.welsabex.support.DownloadTask;

class FileMenuListener implements DialogInterface.OnClickListener {
	final FinishedItemClickListener parent;
	FileMenuListener(FinishedItemClickListener temp) {
		this.parent=temp;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Indexes outside 0 to 3 match no case, so the click does nothing.
		switch(which)
		{
		case 0:
			parent.outer.openFile(((DownloadTask)parent.task).getFilePath());
			break;
		case 1:
			parent.outer.confirmDeleteFile((DownloadTask) parent.task);
			break;
		case 2:
			FileTasksManager.getInstance().restartDownloadTask((DownloadTask)parent.task);
			break;
		case 3:
			parent.outer.showFileDetails((DownloadTask)parent.task);
			break;
		}
	}
}
