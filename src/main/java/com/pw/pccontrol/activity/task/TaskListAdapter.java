/*
 * Backs the task list view. It holds the tasks loaded from the DAO and binds each row's text,
 * progress bar and icon from the task's status. It also keeps a set of selected tasks that the row
 * click listeners share. Checkbox changes and row taps both edit that set and report it to the
 * optional ItemSetListener, while selectAll and clearSelection replace it and redraw. The click
 * listeners use its context and menu arrays to build the per-status menus, the details dialog and
 * the delete confirmation.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.welsabex.support.FileEntry;
import com.welsabex.support.FolderTask;
import com.welsabex.support.UploadTaskDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskListAdapter extends BaseAdapter {
	/**
	 * Optional; every place that notifies it checks it for null first.
	 */
	ItemSetListener listener;
	/**
	 * TaskItemClickListener edits this set directly; selectAll and clearSelection swap in a new
	 * set rather than clearing this one.
	 */
	Set<FolderTask> selectedTasks;
	private Handler handler;
	private List<FolderTask> tasks;
	/**
	 * Index order must match the cases in PausedMenuListener, which acts on indexes 0, 1 and 2.
	 */
	public final String[] failedMenuItems = { WpApplication.getInstance().getString(R.string.task_failed), WpApplication.getInstance().getString(R.string.remove_task),
	WpApplication.getInstance().getString(R.string.details)
	};
	/**
	 * Index order must match RunningMenuListener's cases.
	 */
	public final String[] runningMenuItems = { WpApplication.getInstance().getString(R.string.task_running), WpApplication.getInstance().getString(R.string.remove_task),
	WpApplication.getInstance().getString(R.string.details)
	};
	/**
	 * Index order must match DefaultMenuListener's cases, where 0 deletes and 1 restarts.
	 */
	public final String[] idleMenuItems = { WpApplication.getInstance().getString(R.string.remove_task), WpApplication.getInstance().getString(R.string.task_paused),
	WpApplication.getInstance().getString(R.string.details)
	};
	Context context;

	public TaskListAdapter(Context context) {
		this.context = context;
		handler = new Handler();
		tasks = new ArrayList<FolderTask>();
		selectedTasks = new HashSet<FolderTask>();
	}

	/**
	 * Fills the details layout from the task and shows it in a dialog that has only an OK button;
	 * mode 0 shows the local name and any other mode the remote name.
	 */
	final void showDetails(FolderTask item) {
		View v = View.inflate(context, R.layout.activity_task_details, null);
		((TextView) v.findViewById(R.id.tv_name)).setText(item.getName());
		((TextView) v.findViewById(R.id.tv_desc)).setText(item.getSummary());
		TextView tv = (TextView) v.findViewById(R.id.tv_remoleName);
		if (item.getMode() == 0)
			tv.setText(item.getLocalName());
		else
			tv.setText(item.getRemoteName());
		((TextView) v.findViewById(R.id.tv_extra))
				.setText(item.getExtra());
		((TextView) v.findViewById(R.id.tv_size))
				.setText(item.getSizeText());
		// A null sub path becomes empty, so base path C:\Docs with no sub path shows as C:/Docs/
		// once backslashes are turned into slashes.
		String path = item.getSubPath();
		if (path == null)
			path = "";
		((TextView) v.findViewById(R.id.tv_relative_path))
				.setText((new StringBuilder(item.getBasePath().replace("\\", "/")))
						.append("/").append(path).toString());
		((TextView) v.findViewById(R.id.tv_status))
				.setText(item.getStatusText());
		((TextView) v.findViewById(R.id.tv_local_path))
				.setText(item.getLocalPath());
		(new android.app.AlertDialog.Builder(context))
				.setTitle(R.string.details)
				.setView(v)
				.setPositiveButton(R.string.ok, null)
				.create().show();
	}

	/**
	 * Synchronized with loadTasks, which swaps the list.
	 */
	public synchronized int getCount() {
		return tasks.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public synchronized Object getItem(int position) {
		return tasks.get(position);
	}

	/**
	 * Binds one row; if binding throws, the exception is caught and a newly inflated, unfilled row
	 * is returned instead.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			FolderTask item = tasks.get(position);
			if (convertView == null)
				convertView = View.inflate(context, R.layout.task_item, null);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv2 = (TextView) convertView.findViewById(R.id.tv_desc);
			TextView tv3 = (TextView) convertView.findViewById(R.id.tv_remoleName);
			TextView tvSpeedOrTime = (TextView) convertView
					.findViewById(R.id.tv_speed);
			ProgressBar progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			ImageView imageview = (ImageView) convertView
					.findViewById(R.id.item_image);
			CheckBox mCheckBox = (CheckBox) convertView
					.findViewById(R.id.cb_selected);
			// The old listener is removed before setChecked because a recycled row still carries
			// its previous task's listener, which would otherwise add or remove that task from the
			// selection.
			mCheckBox.setOnCheckedChangeListener(null);
			mCheckBox.setChecked(selectedTasks.contains(item));
			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Reports a copy of the selection, whereas the row tap path passes the live
					// set.
					if (isChecked)
						selectedTasks.add(item);
					else
						selectedTasks.remove(item);
					if (listener != null)
						listener.onItemsChanged(getSelectedTasks());
				}
			});
			tv.setText(item.getName());
			tv2.setText(item.getDescription());
			// Status 1 shows the upload speed and the remaining time. Every other status
			// hides the speed view.
			if (item.getStatus() == 1) {
				tv3.setTextColor(context.getResources().getColor(R.color.dark));
				long speed = FileTasksManager.getInstance().getUploadSpeed(item);
				tv3.setText((new StringBuilder(FileEntry.formatSize(speed))).append(WpApplication.getInstance().getString(R.string.uploaded)
					).toString());
				tvSpeedOrTime.setVisibility(View.VISIBLE);
				tvSpeedOrTime
						.setText(FolderTask.formatRemainingTime(item, speed));
			} else {
				// For other statuses the line shows the local name in mode 0, in red only when
				// paused, and for any other mode the remote name in red.
				if (item.getMode() == 0) {
					if(item.isPaused()) {
						tv3.setTextColor(context.getResources().getColor(R.color.dark_red));
					}
					else {
						tv3.setTextColor(context.getResources().getColor(R.color.dark));
					}
					tv3.setText(item.getLocalName());
				} else {
					tv3.setTextColor(context.getResources().getColor(R.color.dark_red));
					tv3.setText(item.getRemoteName());
				}
				tvSpeedOrTime.setVisibility(View.GONE);
			}
			progressBar.setProgress(item.getProgress());
			// Status 4 gets the finished bar; otherwise the bar is green with the pause icon when
			// paused and red with the start icon when not.
			if (item.getStatus() == 4) {
				progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_finished));
				imageview.setImageResource(R.drawable.start_button);
			} else {
				if (item.isPaused()) {
					progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_solid_green));
					imageview.setImageResource(R.drawable.pause_button);
				} else {
					progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_solid_red));
					imageview.setImageResource(R.drawable.start_button);
				}
			}
			// A new click listener is attached on every bind, so a recycled row acts on its
			// current task and checkbox.
			convertView.setOnClickListener(new TaskItemClickListener(this, item, mCheckBox));
			return convertView;
		} catch (Exception e) {
		    convertView = View.inflate(context, R.layout.task_item, null);
		}
		return convertView;
	}

	/**
	 * Asks before deleting. On OK, a new thread deletes the task from the DAO and then stops its
	 * upload, off the UI thread that runs the dialog callback.
	 */
	public void confirmDelete(FolderTask task) {
		final FolderTask item = task;
		final View check = View.inflate(context, R.layout.dialog_warn,
				null);
		((TextView) check.findViewById(R.id.tv_content))
				.setText(context.getString(R.string.message_confirm_delete_task));
	    (new android.app.AlertDialog.Builder(context))
	    	.setTitle(context.getString(R.string.confirm))
	    	.setView(check)
	    	.setNegativeButton(context.getString(R.string.cancel), null)
	    	.setPositiveButton(context.getString(R.string.ok), new AlertDialog.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int i) {
	    			(new Thread() {
	    				public void run() {
	    					UploadTaskDao.getInstance().deleteTask(item);
	    					FileTasksManager.getInstance().stopUploadTask(item);
	    				}
	    			}).start();
	    		}
		   })
		   .create().show();
	}

	public void setListener(ItemSetListener _listener) {
		listener = _listener;
	}

	/**
	 * Replaces the selection with every loaded task and redraws so that each row's checkbox is
	 * rebound.
	 */
	public void selectAll() {
		selectedTasks = new HashSet<FolderTask>(tasks);
		if (listener != null)
			listener.onItemsChanged(selectedTasks);
		notifyDataSetChanged();
	}

	public void clearSelection() {
		selectedTasks = new HashSet<FolderTask>();
		if (listener != null)
			listener.onItemsChanged(selectedTasks);
		notifyDataSetChanged();
	}

	/**
	 * Returns a copy, so callers cannot change the adapter's selection through it.
	 */
	public Set<FolderTask> getSelectedTasks() {
		return new HashSet<FolderTask>(selectedTasks);
	}

	/**
	 * Replaces the list with the DAO's unfinished tasks rather than merging them; the selection
	 * set is left as it is.
	 */
	public synchronized void loadTasks() {
		tasks = new ArrayList<FolderTask>();
		tasks.addAll(UploadTaskDao.getInstance().getUnfinishedTasks());
		notifyDataSetChanged();
	}
}
