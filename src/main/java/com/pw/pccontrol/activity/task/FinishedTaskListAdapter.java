/*
 * Backs the finished-task list with finished downloads and uploads, which refresh reads from
 * DownloadTaskDao and UploadTaskDao and sorts by creation time. It also keeps the set of selected
 * tasks. Row checkboxes, selectAll and clearSelection change that set, and each change goes to the
 * ItemSetCallback given to setSelectionListener. getView binds each row and gives it a
 * FinishedItemClickListener that holds this adapter, the row's task and its checkbox. The delete
 * confirmations run their work on new threads, which drop the stored record and then stop the
 * transfer through FileTasksManager.
 */
package com.pw.pccontrol.activity.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.welsabex.support.DownloadTask;
import com.welsabex.support.DownloadTaskDao;
import com.welsabex.support.FileOpener;
import com.welsabex.support.FileUtils;
import com.welsabex.support.FolderTask;
import com.welsabex.support.TaskInfo;
import com.welsabex.support.UploadTaskDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists finished download and upload tasks and tracks a multi-select set. A row click toggles
 * selection while anything is selected; otherwise it opens a menu for that task type.
 */
public class FinishedTaskListAdapter extends BaseAdapter {

	/**
	 * refresh replaces this list rather than clearing it, and getCount and getItem read it under
	 * the adapter's lock.
	 */
	private List<TaskInfo> tasks;
	/**
	 * Membership rests on TaskInfo's equals and hashCode. selectAll and clearSelection swap in a
	 * new set instead of editing this one.
	 */
	Set<TaskInfo> selected;
	Context context;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so that
	 * thread must have one, as the main thread does.
	 */
	private Handler handler;
	/**
	 * Told of the selection after each change. It may stay null, and every call site checks for
	 * that.
	 */
	ItemSetCallback listener;

	/**
	 * Starts with an empty list and no selection; nothing is listed until refresh is called.
	 */
	public FinishedTaskListAdapter(Context context) {
		super();
		this.context = context;
		this.handler = new Handler();
		this.tasks = new ArrayList<TaskInfo>();
		this.selected = new HashSet<TaskInfo>();
	}
	/**
	 * The item order must match the case numbers in FileMenuListener: 0 open, 1 delete, 2 restart,
	 * 3 details. The strings are read when the adapter is built, so WpApplication.getInstance()
	 * must already be available.
	 */
	public final String[] fileMenuItems = { 
			WpApplication.getInstance().getString(R.string.open_file),
			WpApplication.getInstance().getString(R.string.delete_task),
			WpApplication.getInstance().getString(R.string.restart_task),
			WpApplication.getInstance().getString(R.string.task_detail) };
	/**
	 * The item order must match the case numbers in FolderMenuListener: 0 delete, 1 restart, 2
	 * details.
	 */
	public final String[] folderMenuItems = {
			WpApplication.getInstance().getString(R.string.delete_task),
			WpApplication.getInstance().getString(R.string.restart_folder_task),
			WpApplication.getInstance().getString(R.string.task_detail) };

	/**
	 * A path with no file behind it only shows a toast; an existing file goes to FileOpener.
	 */
	final void openFile(String filepath) {
		File file = new File(filepath);
		if (!file.exists()) {
			Toast.makeText(context, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		FileOpener.open(file);
	}

	/**
	 * Fills dialog_folder_details from the task's getters. The local variable names do not match
	 * the views they hold, so go by the view ids.
	 */
	final void showFolderDetails(FolderTask task) {
		View view = View.inflate(context, R.layout.dialog_folder_details, null);
		((TextView) view.findViewById(R.id.name)).setText(task.getFileName());
		TextView state = ((TextView) view.findViewById(R.id.size));
		state.setText(task.getSizeText());
		state = ((TextView) view.findViewById(R.id.speed));
		// A state of 0 shows the live speed text in the speed row; any other state shows the
		// status text there instead.
		if (task.getState() == 0) {
			state.setText(task.getSpeedText());
		} else {
			state.setText(task.getStatusText());
		}
		TextView speed = ((TextView) view.findViewById(R.id.directory));
		speed.setText(task.getDirectory());
		((TextView) view.findViewById(R.id.createtime)).setText(task.getCreateTimeText());
		TextView statustext = (TextView) view.findViewById(R.id.filepath);
		// A null folder name becomes empty, so the path still ends with a slash. For example,
		// remote dir "a\b" with no name shows "a/b/".
		String r = task.getFolderName();
		if (r == null) {
			r = "";
		}
		statustext.setText(task.getRemoteDir().replace("\\", "/") + "/" + r);
		((TextView) view.findViewById(R.id.download_thread)).setText(task.getThreadText());
		// For a folder the download_bytes row shows the byte count, whereas showFileDetails puts
		// the remote path in that row.
		String iostr = task.getBytesText();
		((TextView) view.findViewById(R.id.download_bytes)).setText(iostr);
		new AlertDialog.Builder(context).setTitle(R.string.task_detail).setView(view)
				.setPositiveButton(R.string.ok, null)
				.create().show();
	}

	/**
	 * Uses the same row ids as the folder dialog. Here filepath shows the local path, and
	 * download_bytes shows the remote path with backslashes turned to slashes, e.g. "d:\x\y.txt"
	 * shows as "d:/x/y.txt".
	 */
	final void showFileDetails(DownloadTask task) {
		View view = View.inflate(context, R.layout.dialog_file_details, null);
		((TextView) view.findViewById(R.id.name)).setText(task.getFileName());
		TextView state = ((TextView) view.findViewById(R.id.size));
		state.setText(task.getSizeText());
		state = ((TextView) view.findViewById(R.id.speed));
		if (task.getState() == 0) {
			state.setText(task.getSpeedText());
		} else {
			state.setText(task.getStatusText());
		}
		TextView speed = ((TextView) view.findViewById(R.id.directory));
		speed.setText(task.getDirectory());
		((TextView) view.findViewById(R.id.createtime)).setText(task.getCreateTimeText());
		TextView statustext = (TextView) view.findViewById(R.id.filepath);
		statustext.setText(task.getFilePath());
		((TextView) view.findViewById(R.id.download_thread)).setText(task.getThreadText());
		String iostr = task.getRemotePath();
		((TextView) view.findViewById(R.id.download_bytes)).setText(iostr.replace("\\", "/"));
		new AlertDialog.Builder(context).setTitle(R.string.task_detail).setView(view)
				.setPositiveButton(R.string.ok, null)
				.create().show();
	}

	/**
	 * Locks on the adapter as refresh does, so it never sees the new list while it is only half
	 * filled.
	 */
	@Override
	public synchronized int getCount() {
		return tasks.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public synchronized Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup root) {
		// Any exception while binding a row shows an error row instead of propagating.
		try {
			// The index is looked up in the current list, and an out-of-range index falls into the
			// catch and yields an error row.
			final TaskInfo task = tasks.get(position);
			if (contentView == null) {
				// A recycled row is reused as it is. Every view below is set again so that nothing
				// from its previous task remains.
				contentView = View.inflate(this.context, R.layout.task_list_item3, null);
			}
			TextView name = (TextView) contentView.findViewById(R.id.name);
			TextView progress = (TextView) contentView.findViewById(R.id.size);
			TextView speed = (TextView) contentView.findViewById(R.id.createtime);
			ImageView iconImageView = (ImageView) contentView.findViewById(R.id.file_icon);
			CheckBox check = (CheckBox) contentView.findViewById(R.id.selected);
			// The old listener is removed before setChecked. Otherwise restoring a recycled row's
			// state would fire the previous task's listener and change the selection.
			check.setOnCheckedChangeListener(null);
			check.setChecked(selected.contains(task));
			final CheckBox f_check = check;
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						selected.add(task);
					} else {
						selected.remove(task);
					}
					if (listener != null) {
						listener.onItemsChanged(getSelected());
					}
				}
			});
			name.setText(task.getFileName());
			progress.setText(task.getSizeText());
			speed.setText(task.getCreateTimeText());
			// Only a DownloadTask gets the file icon; every other TaskInfo, uploads included, gets
			// the folder icon.
			if (task instanceof DownloadTask) {
				iconImageView.setImageResource(R.drawable.task_icon);
			} else {
				iconImageView.setImageResource(R.drawable.icon_task_folder);
			}
			// A new click listener is made on each bind, so a recycled row acts on the task it now
			// shows.
			contentView.setOnClickListener(new FinishedItemClickListener(this, task, f_check));
			return contentView;
		} catch (Exception e) {
			// A fresh error row is inflated each time, and the recycled contentView is not used.
			View view = View.inflate(this.context, R.layout.task_list_error_item, null);
			return view;
		}
	}

	public synchronized void refresh() {
		// A fresh list replaces the old one. Finished downloads and uploads are merged, then
		// ordered by TaskComparator.
		tasks = new ArrayList<TaskInfo>();
		tasks.addAll(DownloadTaskDao.getInstance().getFinishedTasks());
		tasks.addAll(UploadTaskDao.getInstance().getFinishedTasks());
		Collections.sort(tasks, new TaskComparator());
		// The selection is left alone, so a selected task that is no longer listed stays in
		// selected.
		notifyDataSetChanged();
	}

	/**
	 * Returns a copy, so the caller's set does not change as the selection changes.
	 */
	public Set<TaskInfo> getSelected() {
		return new HashSet<TaskInfo>(selected);
	}

	public void selectAll() {
		// Selects every task currently listed. The listener gets the live set here, while checkbox
		// changes pass a copy.
		this.selected = new HashSet<TaskInfo>(this.tasks);
		if (listener != null) {
			listener.onItemsChanged(selected);
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除这个文件夹
	 * 
	 * @param task
	 */
	public void confirmDeleteFolder(final FolderTask task) {
		View view = View.inflate(context, R.layout.dialog_delete_folder_task, null);
		TextView textview = (TextView) view.findViewById(R.id.tip_text);
		textview.setText(context.getString(R.string.folder_delete_tip));
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.comfirm_delete_task)).setView(view)
				.setNegativeButton(context.getString(R.string.cancel), null)
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion runs on a background thread. The upload record is deleted
						// before the upload is stopped.
						new Thread() {
							@Override
							public void run() {
								// Nothing here refreshes the list, so the deleted task stays on
								// screen until refresh is called.
								UploadTaskDao.getInstance().deleteTask(task);
								FileTasksManager.getInstance().stopUploadTask(task);
							}
						}.start();
					}
				}).create().show();
	}

	public void setSelectionListener(ItemSetCallback callback) {
		this.listener = callback;
	}

	/**
	 * A new empty set replaces the old one, so a set the listener got from selectAll keeps its old
	 * contents.
	 */
	public void clearSelection() {
		this.selected = new HashSet<TaskInfo>();
		if (listener != null) {
			listener.onItemsChanged(selected);
		}
		notifyDataSetChanged();
	}

	private class TaskComparator implements Comparator<TaskInfo> {
		@Override
		public int compare(TaskInfo left, TaskInfo right) {
			// Only the sign of the difference is used, so older tasks come first.
			long subStract = left.getCreateTime() - right.getCreateTime();
			if (subStract > 0) {
				return 1;
			} else if (subStract < 0) {
				return -1;
			} else {
				// On equal create time, a folder task sorts before a download task. Two tasks of
				// the same kind are ordered by file name.
				if (left instanceof DownloadTask && right instanceof FolderTask) {
					return 1;
				} else if (left instanceof FolderTask && right instanceof DownloadTask) {
					return -1;
				} else {
					// Names compare case-sensitively, e.g. "B.txt" sorts before "a.txt".
					return left.getFileName().compareTo(right.getFileName());
				}
			}
		}
	}

	/**
	 * 删除这个文件
	 * 
	 * @param task
	 */
	public void confirmDeleteFile(final DownloadTask task) {
		// Final so that the background thread below can read the dialog's checkbox from it.
		final View view = View.inflate(context, R.layout.dialog_delete_task, null);
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.comfirm_delete_task))
				.setView(view)
				.setNegativeButton(context.getString(R.string.cancel), null)
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)// 异步删除文件
					{
						new Thread() {
							@Override
							public void run() {
								// Reads the "delete file too" box from the dialog view after OK
								// was pressed.
								CheckBox cb = (CheckBox) view.findViewById(R.id.delete_file);
								boolean deletefile = cb.isChecked();
								// The record is deleted and the download stopped first. The local
								// file is removed only when the box was checked.
								DownloadTaskDao.getInstance().delete(task);
								FileTasksManager.getInstance().stopDownloadTask(task);
								if ((deletefile)) {
									FileUtils.deleteFile(task.getFilePath());
								}
							}
						}.start();
					}
				}).create().show();
	}
}
