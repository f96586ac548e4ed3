/*
 * Carries one download task through the downloader's callbacks. onProgress only keeps the byte
 * count in memory, while onInterrupted, onError and onComplete each record an outcome. Each of
 * these three changes and saves the task only while it is still in status 1, so a status set by
 * the list's menus, such as 3 after a stop, is left alone. Results are stored through
 * DownloadTaskDao and, when "task_finish_warn" allows, shown as a toast through WpApplication.log.
 */
package com.pw.pccontrol.activity.task;

import android.content.SharedPreferences;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.welsabex.support.DownloadTaskDao;
import com.welsabex.support.DownloadTask;

/**
 * Applies downloader callbacks to one download task. Every terminal callback removes the task from
 * FileTasksManager.
 */
public class DownloadTaskListener implements FileDownloadThread.DownloadListener  {
	/**
	 * Taken from the holder once, so every callback changes that holder's task object.
	 */
	private DownloadTask task;
	
	/**
	 * The holder's downloadTask must be non-null, because every callback dereferences it.
	 */
	public DownloadTaskListener(FileTasksManager.DownloadTaskHolder holder) {
		this.task = holder.downloadTask;
	}

	@Override
	public void onInterrupted(long finishBytes,String localPath) {
		// The byte count is always kept in memory but saved only inside the status 1 branch below.
		// A task already at 3, for example, keeps its final count unsaved.
		task.setDownloadedBytes(finishBytes);
		// Only a task still in status 1 is moved to 2 and saved, so a status set elsewhere is
		// kept.
		if(task.getStatus()==1) {
			task.setStatus(2);
			DownloadTaskDao.getInstance().update(task);
		}
		FileTasksManager.getInstance().removeDownloadTask(task);
	}

	@Override
	public void onError(int errorCode,String localPath) {
		// Only for status 1, error codes map to statuses: 1 to 2, 2 and 3 to 3, 4 to 6, 5 to 8, 9
		// to 7. 8 to 3; other codes keep the status. Codes 4, 5 and 9 also stamp the
		// modified time and log when "task_finish_warn" is on (default true).
		if(task.getStatus()==1){
			// The error code becomes the status index even for codes the switch ignores. A
			// non-zero index makes list rows and details show the status message in the error
			// colour; for example, code 2 leaves status 3 with index 2.
			task.setStatusIndex(errorCode);
			switch (errorCode) {
			case 1:
				task.setStatus(2);
				DownloadTaskDao.getInstance().update(task);
				break;
			case 2:
				task.setStatus(3);
				DownloadTaskDao.getInstance().update(task);
				break;
			case 3:
				task.setStatus(3);
				DownloadTaskDao.getInstance().update(task);
				break;
			case 4:
				task.setStatus(6);
				task.setModifiedTime(System.currentTimeMillis());
				DownloadTaskDao.getInstance().update(task);
				// Codes 4, 5 and 9 show the task_waiting text, not task_finished. log posts the
				// toast to the UI thread, so this works from the downloader's thread.
				SharedPreferences prefs = WpApplication.getInstance().prefs;
				if(prefs.getBoolean("task_finish_warn", true)){
					WpApplication.getInstance().log(task.getFileName()+"\n"+WpApplication.getInstance().getString(R.string.task_waiting));
				}
				break;
			case 5:
				task.setStatus(8);
				task.setModifiedTime(System.currentTimeMillis());
				DownloadTaskDao.getInstance().update(task);
				SharedPreferences prefs2 = WpApplication.getInstance().prefs;
				if(prefs2.getBoolean("task_finish_warn", true)){
					WpApplication.getInstance().log(task.getFileName()+"\n"+WpApplication.getInstance().getString(R.string.task_waiting));
				}
				break;
			case 9:
				task.setStatus(7);
				task.setModifiedTime(System.currentTimeMillis());
				DownloadTaskDao.getInstance().update(task);
				SharedPreferences prefs3 = WpApplication.getInstance().prefs;
				if(prefs3.getBoolean("task_finish_warn", true)){
					WpApplication.getInstance().log(task.getFileName()+"\n"+WpApplication.getInstance().getString(R.string.task_waiting));
				}
				break;
			case 8:
				task.setStatus(3);
				DownloadTaskDao.getInstance().update(task);
				break;
			default:
				break;
			}
		}
		// Removal happens whatever the status or error code.
		FileTasksManager.getInstance().removeDownloadTask(task);
	}

	@Override
	public void onProgress(long finishBytes,String localPath) {
		// Progress updates only the in-memory task; nothing is saved here.
		task.setDownloadedBytes(finishBytes);
	}

	@Override
	public void onComplete(String localPath) {
		// Only a task still in status 1 becomes 4, gets a modified time, and logs the finished
		// message when the preference allows.
		if(task.getStatus()==1){
			task.setStatus(4);
			task.setModifiedTime(System.currentTimeMillis());
			DownloadTaskDao.getInstance().update(task);
			SharedPreferences prefs = WpApplication.getInstance().prefs;
			if(prefs.getBoolean("task_finish_warn", true)){
				WpApplication.getInstance().log(task.getFileName()+"\n"+WpApplication.getInstance().getString(R.string.task_finished));
			}
		}
		// The removal runs even when the status was not 1 and nothing was saved.
		FileTasksManager.getInstance().removeDownloadTask(task);
	}
}
