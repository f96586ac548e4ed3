/*
 * Applies an upload thread's callbacks to one FolderTask. Progress only updates the transferred
 * count in memory. Every other callback saves the task through the DAO where it changes it, then
 * removes the task from the task manager. Status changes happen only while the task is still at
 * status 1, so a task already moved to another status keeps that status.
 */
package com.pw.pccontrol.activity.task;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.welsabex.support.FolderTask;
import com.welsabex.support.UploadTaskDao;

public class UploadTaskListener implements UploadThread.UploadListener {

	public UploadTaskListener(FileTasksManager.UploadTaskHolder _uploadTask) {
		task = _uploadTask.uploadTask;
	}

	/**
	 * Called when sending stopped before the total size was reached, for example after cancel; the
	 * count is always saved, and status 1 becomes 2.
	 */
	public void onComplete(long transferred) {
		task.setTransferred(transferred);
		if (task.getStatus() == 1) {
			task.setStatus(2);
		}
		UploadTaskDao.getInstance().updateTask(task);
		FileTasksManager.getInstance().removeUploadTask(task);
	}

	public void onProgress(long transferred) {
		task.setTransferred(transferred);
	}

	public void onStatusChanged(int status) {
		if (task.getStatus() == 1) {
			task.setSubStatus(status);
			// Statuses 1, 2, 3, 4, 5, 6 and 8 are saved as 2, 3, 3, 6, 3, 3 and 3.
			switch (status) {
			case 1:
				task.setStatus(2);
				UploadTaskDao.getInstance().updateTask(task);
				break;

			case 2:
				task.setStatus(3);
				UploadTaskDao.getInstance().updateTask(task);
				break;

			case 3:
				task.setStatus(3);
				UploadTaskDao.getInstance().updateTask(task);
				break;

			// Only this case records a finish time. It also logs a message when the
			// task_finish_warn preference is on, which it is by default.
			case 4:
				task.setStatus(6);
				task.setFinishTime(System.currentTimeMillis());
				UploadTaskDao.getInstance().updateTask(task);
				if (WpApplication.getInstance().prefs.getBoolean(
						"task_finish_warn", true)) {
					WpApplication.getInstance().log(
							(new StringBuilder(task.getName())).append(
									"\n").append(
									WpApplication.getInstance().getString(R.string.task_finish_warn))
									.toString());
				}
				break;

			case 5:
			case 8:
			case 6:
				task.setStatus(3);
				UploadTaskDao.getInstance().updateTask(task);
				break;
			}
		}
		FileTasksManager.getInstance().removeUploadTask(task);
	}

	public void onFinished() {
		// Status 4 marks a full upload; the finish time is recorded, and a message is logged when
		// task_finish_warn is on or unset.
		if (task.getStatus() == 1) {
			task.setStatus(4);
			task.setFinishTime(System.currentTimeMillis());
			UploadTaskDao.getInstance().updateTask(task);
			if (WpApplication.getInstance().prefs.getBoolean(
					"task_finish_warn", true)) {
				WpApplication.getInstance().log((new StringBuilder(task.getName()))
						.append("\n").append(
								WpApplication.getInstance().getString(R.string.task_finished))
								.toString());
			}
		}
		FileTasksManager.getInstance().removeUploadTask(task);
	}

	private FolderTask task;
}
