/*
 * Schedules file download and upload tasks read from the task DAOs and runs no more than a
 * configured number of each at once. Two polling threads call executeDownloadQueue and
 * executeUploadQueue every 300 ms. Each call walks the unfinished tasks in order of creation time
 * and then file name, resuming after a cursor, and starts a worker thread for each task whose
 * status is 2, keeping it in a holder in downloadTasks or uploadTasks. startTimers and
 * stopAllTasks switch the shared started flag, and the connectivity and media broadcast receivers
 * call them. stopAllTasks cancels the running workers and resets both cursors.
 */
package com.pw.pccontrol.activity.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.welsabex.support.ConnectTestManager;
import com.welsabex.support.ConnectionEndpoint;
import com.welsabex.support.DownloadTask;
import com.welsabex.support.DownloadTaskDao;
import com.welsabex.support.EndpointRepository;
import com.welsabex.support.FileUtils;
import com.welsabex.support.FolderTask;
import com.welsabex.support.NetworkState;
import com.welsabex.support.StorageUtils;
import com.welsabex.support.UploadTaskDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileTasksManager {

	/**
	 * Created lazily by getInstance; creating it also registers the SD card receiver.
	 */
	private static FileTasksManager instance;

	/**
	 * Registered only through setNetworkMonitoring(true). When Wi-Fi is connected it starts the
	 * timers; otherwise it stops every task, but only if the "task_only_wifi" preference is set,
	 * which defaults to true.
	 */
	public class NetworkConnectChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (NetworkState.isWifiConnected()) {
					getInstance().startTimers();
				} else {
					if (WpApplication.getInstance().prefs.getBoolean("task_only_wifi", true)) {
						getInstance().stopAllTasks();
					}
				}
			}
		}
	}

	/**
	 * Registered in the constructor. An eject stops everything, and a mount asks startTimers to
	 * resume, which still checks Wi-Fi, pause and storage.
	 */
	public class SDCardBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String str = intent.getAction();
			if (str.equals(Intent.ACTION_MEDIA_EJECT)) {
				getInstance().stopAllTasks();
			} else if (str.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				getInstance().startTimers();
			}
		}
	}

	/**
	 * Polls the download queue until stopTimer clears running. The flag is read only after the
	 * sleep and the queue call, so one more executeDownloadQueue can follow stopTimer; after
	 * stopAllTasks that call returns at once because started is false.
	 */
	private class DownloadTimer extends Thread {
		boolean				running = true;

		@Override
		public void run() {
			setName("ExecDownloadTaskTimer");
			while (running) {
				try {
					// An interrupt is ignored and the loop simply carries on.
					Thread.sleep(300);
				} catch (final InterruptedException e) {
				}
				FileTasksManager.this.executeDownloadQueue();
			}
		}

		public void stopTimer() {
			this.running = false;
		}
	}

	/**
	 * Same polling loop as DownloadTimer, driving the upload queue instead.
	 */
	private class UploadTimer extends Thread {
		boolean	running	= true;

		@Override
		public void run() {
			setName("ExecUploadTaskTimer");
			while (running) {
				try {
					Thread.sleep(300);
				} catch (final InterruptedException e) {
				}
				FileTasksManager.this.executeUploadQueue();
			}

		}

		public void stopTimer() {
			this.running = false;
		}
	}

	/**
	 * True from a successful startTimers until stopAllTasks; both queue methods do nothing while
	 * it is false.
	 */
	private boolean				started			= false;

	/**
	 * Holders of the workers currently counted against the limits; the set size is compared with
	 * getMaxDownloadTasks and getMaxUploadTasks.
	 */
	private Set<DownloadTaskHolder> downloadTasks	= new HashSet<DownloadTaskHolder>();
	private Set<UploadTaskHolder> uploadTasks		= new HashSet<UploadTaskHolder>();
	/**
	 * The last task each scan examined; tasks ordered after it get the next turn, and null means
	 * the scan starts from the front.
	 */
	private DownloadTask lastDownloadCursor = null;
	private FolderTask lastUploadCursor     = null;

	private DownloadTimer downloadTimer = null;
	private UploadTimer  uploadTimer    = null;
	private BroadcastReceiver networkReceiver;

	private FileTasksManager() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		// Media broadcasts carry a file: URI, and without this data scheme the filter would not
		// match them.
		intentFilter.addDataScheme("file");

		final SDCardBroadCastReceiver sdcardReceiver = new SDCardBroadCastReceiver();
		WpApplication.getInstance().registerReceiver(sdcardReceiver, intentFilter);
	}

	/**
	 * Orders tasks by creation time, then by case-insensitive file name; a null cursor counts as
	 * earlier than everything. Example: times 1000 against 900 give 1, and equal times compare
	 * "a.txt" with "B.txt" to a negative value.
	 */
	private int compareDownloadTasks(final DownloadTask task, final DownloadTask lastDownloadTask) {
		if (lastDownloadTask == null)
			return 1;
		final long delta = task.getCreateTime() - lastDownloadTask.getCreateTime();
		if (delta > 0)
			return 1;
		else if (delta < 0)
			return -1;
		else
			return task.getFileName().compareToIgnoreCase(lastDownloadTask.getFileName());
	}

	private synchronized void executeUploadQueue() {
		if (!this.started)
			return;

		// 如果上传线程已经达到最大值，就直接返回
		if (this.uploadTasks.size() >= this.getMaxUploadTasks())
			return;

		// Re-read on every poll, so new, finished or deleted tasks are seen on the next pass.
		final List<FolderTask> allUploadTasks = UploadTaskDao.getInstance().getUnfinishedTasks();
		// 如果没有上传任务,则重置游标
		if (allUploadTasks.size() == 0 || this.compareUploadTasks(allUploadTasks.get(allUploadTasks.size() - 1), this.lastUploadCursor) <= 0) {
			this.lastUploadCursor = null;
		}

		for (int i = 0; i < allUploadTasks.size(); i++) {
			// 如果上传文件的线程池数量大于等于最大线程数，就直接返回。
			if (this.uploadTasks.size() >= this.getMaxUploadTasks()) {
				return;
			}

			final FolderTask uploadTask = allUploadTasks.get(i);
			// The cursor moves past every examined task, even one skipped for its status or a
			// missing endpoint, so that task waits until the scan wraps.
			if (this.compareUploadTasks(uploadTask, this.lastUploadCursor) > 0) {
				// 更新游标
				this.lastUploadCursor = uploadTask;

				// 开始上传
				final ConnectionEndpoint connectionEndpoint = ConnectTestManager.getInstance().findByName(uploadTask.getPcId());
				// The endpoint is found by treating the task's pc id as a name.
				if (connectionEndpoint != null) {
					if (uploadTask.getStatus() == 2) {
						if (this.started) {
							ConnectionEndpoint newConnectionEndpoint = EndpointRepository.getInstance().findById(connectionEndpoint.getId());
							if (newConnectionEndpoint != null) {
								this.startUploadTask(uploadTask, newConnectionEndpoint);
							}
						}
					}
				}

				// 如果已经是最有一个了，就直接设置为空
				if (i == allUploadTasks.size() - 1)
					this.lastUploadCursor = null;
			}
		}
	}

	private synchronized void executeDownloadQueue() {
		if (!this.started)
			return;

		// 如果下载的线程已经达到最大值，就直接返回
		if (this.downloadTasks.size() >= this.getMaxDownloadTasks())
			return;

		// Re-read on every poll; the cursor gives tasks turns instead of always restarting at the
		// first entry.
		final List<DownloadTask> allDownloadTasks = DownloadTaskDao.getInstance().getUnfinishedTasks();

		// 如果没有下载任务,则重置游标
		if (allDownloadTasks.size() == 0 || this.compareDownloadTasks(allDownloadTasks.get(allDownloadTasks.size() - 1), this.lastDownloadCursor) <= 0) {
			// Reset when the last entry is not after the cursor. Example: the cursor sits on a
			// task created at 3 that has since finished, and the list is now [1, 2]; 2 is not
			// after 3, so the cursor becomes null and the scan restarts at 1.
			this.lastDownloadCursor = null;
		}

		for (int i = 0; i < allDownloadTasks.size(); i++) {
			// 如果下载文件的线程池数量大于等于最大线程数，就直接返回。
			if (this.downloadTasks.size() >= this.getMaxDownloadTasks()) {
				return;
			}

			final DownloadTask downloadTask = allDownloadTasks.get(i);
			// Example with a limit of 1 and tasks created at 1, 2 and 3: the first pass starts 1
			// and returns once the set is full. After 1 leaves the set, 1 is not after the cursor
			// but 2 is, so 2 runs next.
			if (this.compareDownloadTasks(downloadTask, this.lastDownloadCursor) > 0) {
				// 更新游标
				this.lastDownloadCursor = downloadTask;

				// 开始下载
				final ConnectionEndpoint connectionEndpoint = ConnectTestManager.getInstance().findByName(downloadTask.getPcId());
				if (connectionEndpoint != null) {
					// Only tasks whose status is 2 are started. The endpoint is looked up by
					// name and then read again by id, and the task is skipped if either lookup
					// gives null.
					if (downloadTask.getStatus() == 2) {
						if (this.started) {
							ConnectionEndpoint newConnectionEndpoint = EndpointRepository.getInstance().findById(connectionEndpoint.getId());
							if (newConnectionEndpoint != null) {
								this.startDownloadTask(downloadTask, newConnectionEndpoint);
							}
						}
					}
				}

				// 如果已经是最有一个了，就直接设置为空
				if (i == allDownloadTasks.size() - 1)
					this.lastDownloadCursor = null;
			}
		}
	}

	/**
	 * Not synchronized; the first call builds the instance and registers the SD card receiver.
	 */
	public static FileTasksManager getInstance() {
		if (instance == null) {
			instance = new FileTasksManager();
		}
		return instance;
	}

	/**
	 * Returns the path unchanged if neither a file nor a download record uses it. Otherwise it
	 * inserts " (n)" before the last dot, counting n up from 1: "/sd/a.txt" becomes "/sd/a
	 * (1).txt", "/sd/a (2).txt" and so on, and "x.tar.gz" becomes "x.tar (1).gz".
	 */
	public static String getUniqueFileName(final String path) {
		int i = 1;
		final File f = new File(path);
		final String fileName = f.getName();
		final String pathDir = f.getParent();

		StringBuilder sb = new StringBuilder(fileName);
		final int position = fileName.lastIndexOf(".");
		while (true) {
			final File checkFile = new File(pathDir + "/" + sb);
			// 检查文件
			if (checkFile.exists()) {
				// 文件已存在，继续生成新的文件名
			} else if (DownloadTaskDao.getInstance().existsByPath(pathDir + "/" + sb)) {
				// 数据库中已存在这个地址，继续生成新的文件名
			} else {
				// 到达这里，说明文件名可用了，把最后的文件名返回
				return pathDir + "/" + sb;
			}

			// A name is rebuilt from the original each round, so suffixes never stack; a name with
			// no dot gets the suffix at the end, as in "readme (1)".
			sb = new StringBuilder(fileName);
			if (position != -1)
				sb.insert(position, " (" + i + ")");
			else
				sb.append(" (" + i + ")");
			i++;
		}
	}

	/**
	 * Same ordering as compareDownloadTasks, applied to upload tasks.
	 */
	private int compareUploadTasks(final FolderTask task, final FolderTask lastUploadTask) {
		if (lastUploadTask == null)
			return 1;

		final long delta = task.getCreateTime() - lastUploadTask.getCreateTime();
		if (delta > 0)
			return 1;
		else if (delta < 0)
			return -1;
		else
			return task.getFileName().compareToIgnoreCase(lastUploadTask.getFileName());
	}

	/**
	 * Starts a worker without creating a holder, so it does not count against the limit and
	 * findDownloadTask cannot see it.
	 */
	public static FileDownloadThread startDownloadThread(final ConnectionEndpoint connectionEndpoint, final DownloadTask task, final FileDownloadThread.DownloadListener listener) {
		final FileDownloadThread fileDownloadThread = new FileDownloadThread(task, connectionEndpoint, listener);
		fileDownloadThread.start();
		return fileDownloadThread;
	}

	/**
	 * The checks run in this order: reset the status index to 0, storage must be available (index
	 * 7 otherwise), free space must exceed the remaining bytes (index 6), then the task must not
	 * already be running.
	 */
	private void startDownloadTask(final DownloadTask task, final ConnectionEndpoint connectionEndpoint) {
		task.setStatusIndex(0);
		if (!StorageUtils.isStorageAvailable()) {
			stopDownloadTask(task);
			task.setStatusIndex(7);
			return;
		}		
		long availableSize = 0;
		try {
			availableSize = StorageUtils.getAvailableBytes();
		} catch (StorageUtils.StorageException e) {
			stopDownloadTask(task);
			task.setStatusIndex(7);
			return;
		}
		// Free space must be strictly greater than the remaining bytes: with 100 MB total and 40
		// MB downloaded, exactly 60 MB free is refused.
		if( availableSize <= (task.getTotalSize() - task.getDownloadedBytes())) {
			stopDownloadTask( task );
			task.setStatusIndex(6);
			return;
		}

		final DownloadTaskHolder taskHolder = findDownloadTask(task);
		// The task is already running, so no second worker is made.
		if (taskHolder != null) {
			return;
		}
		final String message = "startTask(), " + task.getFileName();
		// 开启下载任务
		if (task.getTotalSize() == 0) {
			// 空文件直接创建
			final File file = new File(task.getLocalFilePath());
			// A zero-size task needs no transfer: the parent folders and an empty file are
			// created, and the task is stored as status 4 without ever entering the set.
			try {
				FileUtils.makeDirs(file.getParent());
				file.createNewFile();
			} catch (final IOException e) {
				// No file was made, so the task fails instead of finishing.
				task.setStatus(3);
				DownloadTaskDao.getInstance().update(task);
				return;
			}
			task.setStatus(4);
			task.setModifiedTime(System.currentTimeMillis());
			DownloadTaskDao.getInstance().update(task);

			WpApplication.getInstance().log(task.getFileName() + "\n" + WpApplication.getInstance().getString(R.string.empty_file_download_down));
		} else {
			// The listener is given the holder, and the thread is stored in it.
			final DownloadTaskHolder taskHolder2 = new DownloadTaskHolder();
			taskHolder2.downloadTask = task;
			final FileDownloadThread downloadThread = new FileDownloadThread(task, connectionEndpoint, new DownloadTaskListener(taskHolder2));
			taskHolder2.downloadThread = downloadThread;
			// The holder is compared only by its task, so add fails if an equal task already has a
			// holder; the thread is then never started.
			final boolean added = this.downloadTasks.add(taskHolder2);
			if (added) {
				DownloadTaskDao.getInstance().update(task);
				downloadThread.start();
				task.setStatus(1);
			}
		}
	}

	/**
	 * Counts finished uploads only, as getDownloadRecordCount counts finished downloads.
	 */
	public int getUploadRecordCount() {
		return UploadTaskDao.getInstance().getFinishedTasks().size();
	}

	/**
	 * These counts query the DAO on every call, not the running holder sets.
	 */
	public int getDownloadTaskCount() {
		return DownloadTaskDao.getInstance().getUnfinishedTasks().size();
	}

	public int getDownloadRecordCount() {
		return DownloadTaskDao.getInstance().getFinishedTasks().size();
	}

	public int getUploadTaskCount() {
		return UploadTaskDao.getInstance().getUnfinishedTasks().size();
	}

	/**
	 * Searches a copy of the set by task equality and returns null when the task has no running
	 * worker.
	 */
	public synchronized DownloadTaskHolder findDownloadTask(final DownloadTask task) {
		final Set<DownloadTaskHolder> tempTasks = new HashSet<DownloadTaskHolder>(this.downloadTasks);
		for (final DownloadTaskHolder dt : tempTasks) {
			if (dt.downloadTask.equals(task))
				return dt;
		}
		return null;
	}

	/**
	 * Only drops the holder, which frees a slot for the queue; the worker thread is not cancelled
	 * here.
	 */
	public synchronized void removeDownloadTask(final DownloadTask task) {
		final DownloadTaskHolder holder = findDownloadTask(task);
		if (holder != null)
			this.downloadTasks.remove(holder);
	}

	/**
	 * Does nothing if already started, if only-Wi-Fi is on and Wi-Fi is off, if the app is paused,
	 * or if storage is unavailable. Each case leaves started false and no timers running.
	 */
	public synchronized void startTimers() {
		if (this.started)
			return;

		final boolean isOnlyWifi = WpApplication.getInstance().prefs.getBoolean("task_only_wifi",true);
		if( isOnlyWifi && !NetworkState.isWifiConnected() ){
			return;
		}
		if( WpApplication.getInstance().isPaused() ){ return; }

		if (!StorageUtils.isStorageAvailable())
			return;

		this.started = true;

		// Any old timer is told to stop and given 50 ms but not joined before its replacement
		// starts.
		if (this.downloadTimer != null) {
			this.downloadTimer.stopTimer();
			if (this.downloadTimer.isAlive())
				try {
					Thread.sleep(50);
				} catch (final InterruptedException e) {
				}
			this.downloadTimer = null;
		}
		this.downloadTimer = new DownloadTimer();
		this.downloadTimer.start();

		if (this.uploadTimer != null) {
			this.uploadTimer.stopTimer();
			if (this.uploadTimer.isAlive())
				try {
					Thread.sleep(50);
				} catch (final InterruptedException e) {
				}
			this.uploadTimer = null;
		}
		this.uploadTimer = new UploadTimer();
		this.uploadTimer.start();
	}

	/**
	 * Unlike the download path, this checks no free space. A missing local file is stored as
	 * status 6 and logged only when "task_finish_warn" is on, which defaults to true.
	 */
	public synchronized void startUploadTask(final FolderTask task, final ConnectionEndpoint connectionEndpoint) {
		task.setStatusIndex(0);
		if (!StorageUtils.isStorageAvailable()) {
			task.setStatusIndex(7);
			return;
		}

		final String message = "startUploadTask(), filename:" + task.getLocalFilePath() + ", savename:" + task.getSaveName();
		final File uploadFile = new File(task.getLocalFilePath());
		if (!uploadFile.exists()) {
			task.setStatus(6);
			UploadTaskDao.getInstance().updateTask(task);
			if( WpApplication.getInstance().prefs.getBoolean("task_finish_warn",true) ){
				WpApplication.getInstance().log(task.getFileName() + "\n" + WpApplication.getInstance().getString(R.string.file_nofind));
			}
			return;
		}

		if (this.findUploadTask(task) != null) {
			return;
		}

		final UploadTaskHolder taskHolder2 = new UploadTaskHolder();
		taskHolder2.uploadTask = task;
		final UploadThread uploadThread = new UploadThread(task, connectionEndpoint, new UploadTaskListener(taskHolder2));
		taskHolder2.uploadThread = uploadThread;
		final boolean added = this.uploadTasks.add(taskHolder2);
		if (added) {
			UploadTaskDao.getInstance().updateTask(task);
			uploadThread.start();
			task.setStatus(1);
		}
	}

	/**
	 * started is cleared first so the queue methods stop taking tasks; the holders are dropped
	 * right after their workers are cancelled.
	 */
	public synchronized void stopAllTasks() {
		if (!this.started)
			return;
		this.started = false;

		if (this.downloadTimer != null) {
			this.downloadTimer.stopTimer();
			if (this.downloadTimer.isAlive())
				try {
					Thread.sleep(50);
				} catch (final InterruptedException e) {
				}
			this.downloadTimer = null;
		}
		if (this.uploadTimer != null) {
			this.uploadTimer.stopTimer();
			if (this.uploadTimer.isAlive())
				try {
					Thread.sleep(50);
				} catch (final InterruptedException e) {
				}
			this.uploadTimer = null;
		}

		// 下载线程暂停
		final Set<DownloadTaskHolder> tempDownloadTasks = new HashSet<DownloadTaskHolder>(this.downloadTasks);
		for (final DownloadTaskHolder downloadTask : tempDownloadTasks) {
			this.stopDownloadTask(downloadTask.downloadTask);
		}
		this.downloadTasks.clear();
		this.lastDownloadCursor = null;

		// 上传线程暂停
		final Set<UploadTaskHolder> tempUploadTasks = new HashSet<UploadTaskHolder>(this.uploadTasks);
		for (final UploadTaskHolder uploadTask : tempUploadTasks) {
			this.stopUploadTask(uploadTask.uploadTask);
		}
		this.uploadTasks.clear();
		this.lastUploadCursor = null;
	}

	/**
	 * Returns 0 when the task has no running worker.
	 */
	public long getUploadSpeed(final FolderTask task) {
		final FileTasksManager.UploadTaskHolder holder = this.findUploadTask(task);
		if (holder == null)
			return 0;
		else
			return holder.uploadThread.getSpeed();
	}

	/**
	 * Read from preferences on each call, default 2, so a change takes effect on the next poll.
	 */
	public int getMaxUploadTasks() {
		return WpApplication.getInstance().prefs.getInt("upload_num", 2);
	}

	/**
	 * The new limit is saved first, then any excess workers are cancelled. Example: 3 running and
	 * a new limit of 1 give overSize 2, so two workers chosen in HashSet order are cancelled;
	 * their holders stay in the set.
	 */
	public synchronized void setMaxUploadTasks(final int maxUploadTasks) {
		WpApplication.getInstance().editor.putInt("upload_num", maxUploadTasks);
		WpApplication.getInstance().editor.commit();

		final int overSize = this.uploadTasks.size() - maxUploadTasks;
		if (overSize > 0) {
			int count = 0;
			final Set<UploadTaskHolder> tempUploadTasks = new HashSet<UploadTaskHolder>(this.uploadTasks);
			for (final UploadTaskHolder uploadTaskHolder : tempUploadTasks) {
				this.stopUploadTask(uploadTaskHolder.uploadTask);
				count++;
				if (count == overSize)
					break;
			}
		}
	}

	/**
	 * 设置下载线程池上限，当前运行的任务数超过上限时停止多出的任务
	 */
	public synchronized void setMaxDownloadTasks(final int downloadTask) {
		WpApplication.getInstance().editor.putInt("download_num", downloadTask);
		WpApplication.getInstance().editor.commit();

		// A negative or zero overSize cancels nothing; the lower limit then only stops new starts.
		final int overSize = this.downloadTasks.size() - downloadTask;
		if (overSize > 0) {
			int count = 0;
			final Set<DownloadTaskHolder> tempDownloadTasks = new HashSet<DownloadTaskHolder>(this.downloadTasks);
			for (final DownloadTaskHolder downloadTaskHolder : tempDownloadTasks) {
				this.stopDownloadTask(downloadTaskHolder.downloadTask);
				count++;
				if (count == overSize)
					break;
			}
		}
	}

	/**
	 * 获得当前下载线程池上限
	 */
	public int getMaxDownloadTasks() {
		return WpApplication.getInstance().prefs.getInt("download_num", 2);
	}

	/**
	 * Only cancels the worker; the holder stays in the set, and a task with no holder is ignored.
	 */
	public synchronized void stopDownloadTask(final DownloadTask task) {
		final DownloadTaskHolder holder = this.findDownloadTask(task);
		if (holder != null) {
			final String message = "stopTask(), " + task.getFileName();
			holder.downloadThread.cancel();
		}
	}

	public synchronized void stopUploadTask(final FolderTask task) {
		final UploadTaskHolder holder = this.findUploadTask(task);
		if (holder != null) {
			final String message = "stopUploadTask(), " + task.getFileName();
			holder.uploadThread.cancel();
		}
	}

	public synchronized UploadTaskHolder findUploadTask(final FolderTask task) {
		final Set<UploadTaskHolder> tempUploadTasks = new HashSet<UploadTaskHolder>(this.uploadTasks);
		for (final UploadTaskHolder ut : tempUploadTasks) {
			if (ut.uploadTask.equals(task))
				return ut;
		}
		return null;
	}

	public synchronized void removeUploadTask(final FolderTask task) {
		final UploadTaskHolder holder = this.findUploadTask(task);
		if (holder != null)
			this.uploadTasks.remove(holder);
	}

	/**
	 * The record and the file are removed before the new name is chosen, so getUniqueFileName can
	 * hand back the original path. The new task has status 2 and the current time as its creation
	 * time.
	 */
	public void restartDownloadTask(final DownloadTask task) {
		DownloadTaskDao.getInstance().delete(task);

		// 停止线程
		this.stopDownloadTask(task);

		// 删除文件
		FileUtils.deleteFile(task.getLocalFilePath());

		final String newSaveName = FileTasksManager.getUniqueFileName(task.getLocalFilePath());
		final DownloadTask dummyTask = new DownloadTask(2, System.currentTimeMillis(), task.getPcId(), task.getCreateTimeText(), task.getTotalSize(), task.getProgressText(), newSaveName);
		DownloadTaskDao.getInstance().insert(dummyTask);
	}

	/**
	 * The local file is kept, and the new task reuses its path and the pc directory with status 2.
	 */
	public void restartUploadTask(final FolderTask task) {
		UploadTaskDao.getInstance().deleteTask(task);
		this.stopUploadTask(task);

		final FolderTask dummyTask = new FolderTask(2, new Date().getTime(), task.getPcId(), task.getPcDirectory(), task.getTotalSize(), task.getProgressText(), task.getLocalFilePath());
		UploadTaskDao.getInstance().insertTask(dummyTask);
	}

	/**
	 * Records are deleted in one batch, and each task's worker is cancelled and its file deleted.
	 * Files whose deletion returns -1 get one more try, and the new tasks are inserted in a single
	 * batch.
	 */
	public void redownloadTasks(final List<DownloadTask> finishedTasks) {
		DownloadTaskDao.getInstance().deleteAll(finishedTasks);

		for (final DownloadTask downloadTask : finishedTasks) {
			this.stopDownloadTask(downloadTask);
			FileUtils.deleteFile(downloadTask.getLocalFilePath());
		}

		final List<DownloadTask> failureTasks = new ArrayList<DownloadTask>();
		for (final DownloadTask downloadTask : finishedTasks) {
			// 删除文件
			if (FileUtils.deleteFile(downloadTask.getLocalFilePath()) == -1) {
				failureTasks.add(downloadTask);
			}
		}

		for (final DownloadTask failureTask : failureTasks) {
			// 删除文件
			FileUtils.deleteFile(failureTask.getLocalFilePath());
		}

		final List<DownloadTask> taskList = new ArrayList<DownloadTask>();
		for (final DownloadTask finishedTask : finishedTasks) {
			final String newSaveName = FileTasksManager.getUniqueFileName(finishedTask.getLocalFilePath());
			final DownloadTask dummyTask = new DownloadTask(2, System.currentTimeMillis(), finishedTask.getPcId(), finishedTask.getCreateTimeText(), finishedTask.getTotalSize(), finishedTask.getProgressText(), newSaveName);
			taskList.add(dummyTask);
		}

		DownloadTaskDao.getInstance().insertAll(taskList);
	}

	public void reuploadTasks(final List<FolderTask> finishedTasks) {
		UploadTaskDao.getInstance().deleteTasks(finishedTasks);

		for (final FolderTask uploadTask : finishedTasks) {
			this.stopUploadTask(uploadTask);
		}

		final List<FolderTask> taskList = new ArrayList<FolderTask>();
		for (final FolderTask finishedTask : finishedTasks) {
			// The size is read again from the local file, which gives 0 if the file no longer
			// exists.
			final FolderTask dummyTask = new FolderTask(2, new Date().getTime(), finishedTask.getPcId(), finishedTask.getPcDirectory(), new File(finishedTask.getLocalFilePath()).length(), finishedTask
					.getProgressText(), finishedTask.getLocalFilePath());
			taskList.add(dummyTask);
		}

		UploadTaskDao.getInstance().insertTasks(taskList);
	}

	public long getDownloadSpeed(final DownloadTask task) {
		final DownloadTaskHolder holder = this.findDownloadTask(task);
		if (holder == null) {
			return 0;
		}

		return holder.downloadThread.getSpeed();
	}

	/**
	 * Sums the speeds of the workers currently in the set; a worker started through
	 * startDownloadThread is not included.
	 */
	public synchronized long getTotalDownloadSpeed() {
		long speed = 0;

		final Set<DownloadTaskHolder> tempDownloadTasks = new HashSet<DownloadTaskHolder>(this.downloadTasks);
		for (final DownloadTaskHolder downloadTask : tempDownloadTasks) {
			speed += downloadTask.downloadThread.getSpeed();
		}

		return speed;
	}

	public synchronized long getTotalUploadSpeed() {
		long speed = 0;

		final Set<UploadTaskHolder> tempUploadTasks = new HashSet<UploadTaskHolder>(this.uploadTasks);
		for (final UploadTaskHolder uploadTask : tempUploadTasks) {
			speed += uploadTask.uploadThread.getSpeed();
		}
		return speed;
	}

	/**
	 * Turning monitoring on applies the current Wi-Fi state at once and registers the receiver
	 * only once. Turning it off restarts stopped timers, though startTimers still applies the
	 * only-Wi-Fi preference, and then unregisters the receiver.
	 */
	public synchronized void setNetworkMonitoring(final boolean monitoring) {
		if (monitoring) {
			if( NetworkState.isWifiConnected() ){
				this.startTimers();
			} else {
				this.stopAllTasks();
			}
			if (this.networkReceiver != null)
				return;
			this.networkReceiver = new NetworkConnectChangedReceiver();
			WpApplication.getInstance().registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} else {
			// Restart timers, if they been stoped.
			if (!this.started) {
				this.startTimers();
			}
			if (this.networkReceiver == null)
				return;
			WpApplication.getInstance().unregisterReceiver(this.networkReceiver);
			this.networkReceiver = null;
		}
	}

	/**
	 * Equality and hash depend only on the task, so a set holds at most one holder per task
	 * whatever its thread; a null task hashes to 31.
	 */
	public static class DownloadTaskHolder {
		DownloadTask		downloadTask;
		FileDownloadThread	downloadThread;

		@Override
		public boolean equals(final Object o) {
			if (this == o)
				return true;

			if (o == null)
				return false;

			if (DownloadTaskHolder.class != o.getClass())
				return false;

			final DownloadTaskHolder other = (DownloadTaskHolder) o;
			if (this.downloadTask == null) {
				if (other.downloadTask != null)
					return false;
			} else if (!this.downloadTask.equals(other.downloadTask))
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.downloadTask == null) ? 0 : this.downloadTask.hashCode());
			return result;
		}
	};

	/**
	 * Compares by its task alone, like DownloadTaskHolder, which keeps one upload holder per task
	 * in uploadTasks.
	 */
	public static class UploadTaskHolder {
		FolderTask	uploadTask;
		UploadThread	uploadThread;

		@Override
		public boolean equals(final Object o) {
			if (this == o)
				return true;

			if (o == null)
				return false;

			if (UploadTaskHolder.class != o.getClass())
				return false;

			final UploadTaskHolder other = (UploadTaskHolder) o;
			if (this.uploadTask == null) {
				if (other.uploadTask != null)
					return false;
			} else if (!this.uploadTask.equals(other.uploadTask))
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.uploadTask == null) ? 0 : this.uploadTask.hashCode());
			return result;
		}
	};
}
