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
import com.pw.pccontrol.activity.task.SelectionCallback;
import com.pw.pccontrol.activity.task.DownloadTaskListAdapter;
import com.welsabex.support.DownloadTask;
import com.welsabex.support.DownloadTaskDao;
import com.welsabex.support.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists download tasks. Selecting items opens a contextual action mode offering select all,
 * delete, mark completed and mark waiting.
 */
public class DownloadingTasksFragment extends Fragment {
	private TextView emptyView;
	private View rootView;
	private Handler handler;
	private ListView listView;

	private DownloadTaskListAdapter adapter;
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
		emptyView.setText(R.string.downloading_tasks_empty_tips);
		adapter = new DownloadTaskListAdapter(getActivity());
		// Selection drives the action mode. The first selected item opens it, an empty selection
		// closes it, and every non-empty change sets the title to the selected count.
		adapter.setSelectionListener(new SelectionCallback() {
			@Override
			public void onSelectionChanged(Set<DownloadTask> selected) {
				if (selected.size() == 0) {
					if (inActionMode) {
						finishActionMode();
					}
				}
				else {
					if (!inActionMode) {
						enterActionMode();
					}
					// On the first selection, enterActionMode has just assigned actionMode, so the
					// title can be set right away.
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

		// The reload comes first so the count checked below matches the current task list.
		adapter.reloadTasks();
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			emptyView.setVisibility(View.INVISIBLE);
		}
	}

	public void finishActionMode() {
		if (inActionMode) {
			// The flag is cleared before finish(), because finish() runs onDestroyActionMode. That
			// clears the selection, and any selection callback then sees the mode as already
			// closed.
			inActionMode = false;
			actionMode.finish();
			actionMode = null;
		}
	}

	public void enterActionMode() {
		if (!inActionMode) {
			inActionMode = true;

			DownloadingActionCallback actionCallback = new DownloadingActionCallback();
			// startActivityMode runs onCreateActionMode, which inflates the multi-select menu.
			actionMode = getActivity().startActionMode(actionCallback);
		}
	}

	private class DownloadingActionCallback implements ActionMode.Callback {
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
											// The checkbox is read when the worker runs, after the
											// confirm dialog has closed. It decides whether local
											// files are removed along with the records.
											CheckBox box = (CheckBox) dialogView.findViewById(R.id.delete_file);
											boolean deleteFile = box.isChecked();
											// This copy fixes the list being processed, so later
											// selection changes do not affect the loops below.
											List<DownloadTask> tasks = new ArrayList<DownloadTask>(adapter.getSelectedTasks());
											DownloadTaskDao.getInstance().deleteAll(tasks);

											for (DownloadTask task : tasks) {
												FileTasksManager.getInstance().stopDownloadTask(task);
											}

											if (deleteFile) {
												List<DownloadTask> failTasks = new ArrayList<DownloadTask>();
												// A deletion that returns -1 gets exactly one more
												// try in the next loop. The result of that retry is
												// not checked.
												for (DownloadTask task : tasks) {
													if (FileUtils.deleteFile(task.getLocalFilePath()) == -1) {
														failTasks.add(task);
													}
												}
												for (DownloadTask task : failTasks) {
													FileUtils.deleteFile(task.getLocalFilePath());
												}
											}

											// This code runs on the worker thread. UI work is
											// posted to the handler created on the main thread in
											// onCreateView.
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
				case R.id.action_mark_completed:
					progressDialog.setMessage(getResources().getString(R.string.marking));
					progressDialog.show();
					new Thread() {
						@Override
						public void run() {
							List<DownloadTask> tasks = new ArrayList<DownloadTask>();
							for (DownloadTask task : adapter.getSelectedTasks()) {
								// Only tasks with status 1 or 2 are marked completed and stopped.
								// All other statuses are skipped.
								if (task.getStatus() == 1 || task.getStatus() == 2) {
									tasks.add(task);
								}
								else {
									continue;
								}
							}

							DownloadTaskDao.getInstance().markCompleted(tasks);

							for (DownloadTask task : tasks) {
								FileTasksManager.getInstance().stopDownloadTask(task);
							}

							// Unlike the delete path, the dialog is dismissed directly from this
							// thread and the selection is kept.
							progressDialog.dismiss();
						};
					}.start();
					break;
				case R.id.action_mark_waiting:
					progressDialog.setMessage(getResources().getString(R.string.marking));
					progressDialog.show();
					new Thread() {
						@Override
						public void run() {
							List<DownloadTask> tasks = new ArrayList<DownloadTask>();
							for (DownloadTask task : adapter.getSelectedTasks()) {
								// Only status 3 tasks go back to waiting. Nothing is started or
								// stopped here.
								if (task.getStatus() == 3) {
									tasks.add(task);
								}
							}

							DownloadTaskDao.getInstance().markWaiting(tasks);
							progressDialog.dismiss();
						};
					}.start();
					break;
			}
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.menu_downloading_multi_select, menu);
			return true;
		}

		/**
		 * This runs however the mode closes (back key, done button or finish()). It keeps
		 * inActionMode in step and drops the selection.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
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
		adapter.reloadTasks();
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			emptyView.setVisibility(View.INVISIBLE);
		}
	}
}
