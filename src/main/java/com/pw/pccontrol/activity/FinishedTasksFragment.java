package com.pw.pccontrol.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pw.pccontrol.R;
import com.pw.pccontrol.activity.task.FileTasksManager;
import com.pw.pccontrol.activity.task.ItemSetCallback;
import com.pw.pccontrol.activity.task.FinishedTaskListAdapter;
import com.welsabex.support.DownloadTask;
import com.welsabex.support.DownloadTaskDao;
import com.welsabex.support.FolderTask;
import com.welsabex.support.TaskInfo;
import com.welsabex.support.UploadTaskDao;
import com.welsabex.support.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists finished download and upload tasks together as TaskInfo. The action mode offers only
 * select all and delete.
 */
public class FinishedTasksFragment extends Fragment {
	private TextView emptyView;
	private View rootView;
	private Handler handler;
	private ListView listView;

	private FinishedTaskListAdapter adapter;
	private ActionMode actionMode;
	private ProgressDialog progressDialog;

	private boolean inActionMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_task_list, null, false);
		handler = new Handler();

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		listView = (ListView) rootView.findViewById(R.id.list);
		emptyView = (TextView) rootView.findViewById(R.id.empty_view);
		emptyView.setText(R.string.uploading_tasks_empty_tips);
		adapter = new FinishedTaskListAdapter(getActivity());
		// Same rules as the downloading page: the first selection opens the action mode, an empty
		// selection closes it, and the title shows the count.
		adapter.setSelectionListener(new ItemSetCallback() {
			@Override
			public void onItemsChanged(Set<TaskInfo> selected) {
				if (selected.size() == 0) {
					if (inActionMode) {
						finishActionMode();
					}
				}
				else {
					if (!inActionMode) {
						enterActionMode();
					}
					actionMode.setTitle(getString(R.string.multi_selected_tip, selected.size()));
				}
			}
		});
		listView.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onPause() {
		// The dialog is created in onCreateView. The null check covers a pause before any view was
		// made.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		adapter.refresh();
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			emptyView.setVisibility(View.INVISIBLE);
		}
	}

	public void finishActionMode() {
		if (inActionMode) {
			// Cleared before finish(), whose onDestroyActionMode clears the selection, so any
			// callback during finish() sees the mode as closed.
			inActionMode = false;
			actionMode.finish();
			actionMode = null;
		}
	}

	public void enterActionMode() {
		if (!inActionMode) {
			inActionMode = true;

			FinishedActionCallback actionCallback = new FinishedActionCallback();
			actionMode = getActivity().startActionMode(actionCallback);
		}
	}

	private class FinishedActionCallback implements ActionMode.Callback {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.action_select_all:
					adapter.selectAll();
					break;
				case R.id.action_delete:
					final View dialogView = View.inflate(getActivity(), R.layout.delete_confirm_view, null);
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.confirm_delete))
							.setView(dialogView)
							.setNegativeButton(getResources().getString(R.string.cancel), null)
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									progressDialog.setMessage(getResources().getString(R.string.deleting));
									progressDialog.show();
									new Thread() {
										@Override
										public void run() {
											CheckBox box = (CheckBox) dialogView.findViewById(R.id.delete_file);
											boolean deleteFile = box.isChecked();
											// This copy fixes the selection being processed
											// against later changes. Every entry that is not a
											// DownloadTask is treated as a FolderTask.
											List<TaskInfo> selected = new ArrayList<TaskInfo>(adapter.getSelected());
											List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
											List<FolderTask> uploadTasks = new ArrayList<FolderTask>();

											for (TaskInfo task : selected) {
												if (task instanceof DownloadTask) {
													downloadTasks.add((DownloadTask) task);
												}
												else {
													uploadTasks.add((FolderTask) task);
												}
											}

											// Download records are removed and their transfers
											// stopped before any file is touched.
											DownloadTaskDao.getInstance().deleteAll(downloadTasks);
											for (DownloadTask task : downloadTasks) {
												FileTasksManager.getInstance().stopDownloadTask(task);
											}
											// The delete-file checkbox affects only download
											// tasks. For upload tasks, only the records are
											// removed.
											if (deleteFile) {
												List<DownloadTask> failTasks = new ArrayList<DownloadTask>();
												for (DownloadTask task : downloadTasks) {
													if (FileUtils.deleteFile(task.getLocalFilePath()) == -1) {
														failTasks.add(task);
													}
												}
												// One retry for each file whose first deletion
												// returned -1. The result is not checked.
												for (DownloadTask task : failTasks) {
													FileUtils.deleteFile(task.getLocalFilePath());
												}
												
											}

											UploadTaskDao.getInstance().deleteTasks(uploadTasks);
											for (FolderTask task : uploadTasks) {
												FileTasksManager.getInstance().stopUploadTask(task);
											}
											// Runs on the worker thread. Selection and dialog
											// changes are posted to the main-thread handler.
											handler.post(new Runnable() {
												@Override
												public void run() {
													adapter.clearSelection();
													progressDialog.dismiss();
												}
											});
										}
									}.start();
								}
							}).create();
					dialog.show();
					break;
			}
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.menu_finished_multi_select, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// This runs however the mode closes, keeping the flag in step and dropping the
			// selection.
			inActionMode = false;
			adapter.clearSelection();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	}

	/**
	 * The activity's refresh loop calls this once per second while this page is current.
	 */
	public void refreshEmptyView() {
		adapter.refresh();
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			emptyView.setVisibility(View.INVISIBLE);
		}
	}
}
