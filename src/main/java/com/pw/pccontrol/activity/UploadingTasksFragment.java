/*
 * Lists upload tasks through a TaskListAdapter and lets the user act on selected tasks in a
 * contextual action mode. Selection changes reported by the adapter's ItemSetListener start the
 * mode on the first selected task, keep its title at the selection count, and end it when the set
 * becomes empty. Pause, refresh and delete run their storage and transfer calls on a new thread
 * while a non-cancelable progress dialog covers the screen. The inActionMode flag is shared by the
 * listener, enterActionMode, finishActionMode and the callback's onDestroyActionMode, so the mode
 * is started and finished only once each.
 */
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pw.pccontrol.R;
import com.pw.pccontrol.activity.task.FileTasksManager;
import com.pw.pccontrol.activity.task.ItemSetListener;
import com.pw.pccontrol.activity.task.TaskListAdapter;
import com.welsabex.support.FolderTask;
import com.welsabex.support.UploadTaskDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UploadingTasksFragment extends Fragment {
	private View rootView;
	private ListView listView;
	private TaskListAdapter taskAdapter;
	private ProgressDialog progressDialog;
	private TextView emptyView;
	private Handler uiHandler;
	private ActionMode actionMode;
	private boolean inActionMode = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tasks_uploading, null, false);
		// The handler is created on the main thread here, so runnables posted to it from worker
		// threads run on that thread.
		uiHandler = new Handler();
		
		// Indeterminate and not cancelable, so the user waits until the work dismisses it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		
		listView = (ListView) rootView.findViewById(R.id.uploading_list);
		
		emptyView = (TextView) rootView.findViewById(R.id.list_empty);
		emptyView.setText(R.string.no_upload_tasks);
				
		taskAdapter = new TaskListAdapter(getActivity());
		taskAdapter.setListener(new ItemSetListener() {
			@Override
			public void onItemsChanged(Set<FolderTask> tasks) {
				if(tasks.size()==0){
					if(inActionMode)
						finishActionMode();
				}
				else{
					if(!inActionMode)
						enterActionMode();
					// actionMode was set by enterActionMode just above; with three tasks selected
					// the title carries the count 3.
					actionMode.setTitle(getString(R.string.tasks_selected, tasks.size()));
				}
			}
		});
		listView.setAdapter(taskAdapter);
		
	    return rootView;	    
	    
	}

	@Override
	public void onPause() {
		// Dismissed when the fragment pauses so the dialog is not left showing over a screen that
		// is going away.
		if(progressDialog!=null)
			progressDialog.dismiss();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tasks are reloaded on every resume; INVISIBLE rather than GONE keeps the empty text's
		// layout space.
		taskAdapter.loadTasks();
		if(taskAdapter.getCount()==0)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.INVISIBLE);
	}

	//结束ActionMode
	public void finishActionMode(){
		if(inActionMode){
			// The flag is cleared before finish because finishing calls onDestroyActionMode, which
			// clears the selection; if that reports an empty set to the listener, the false flag
			// keeps it from finishing again.
			inActionMode = false;
			actionMode.finish();
			actionMode = null;
		}
	}
	
	public void enterActionMode(){
		if(!inActionMode){
			inActionMode = true;
			ActionModeCallback callback = new ActionModeCallback();
			actionMode = getActivity().startActionMode(callback);
		}
	}
	
	private class ActionModeCallback implements ActionMode.Callback{
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_pause_task:{
				progressDialog.setMessage(getResources().getString(R.string.loading));
				progressDialog.show();
				new Thread(){
					public void run() {
						List<FolderTask> tasks = new ArrayList<FolderTask>();
						// Only selected tasks with status 3 go to pauseTasks; the rest are left
						// untouched.
						for(FolderTask t:taskAdapter.getSelectedTasks()){
							if(t.getStatus() == 3)
								tasks.add(t);
						}
						UploadTaskDao.getInstance().pauseTasks(tasks);
						progressDialog.dismiss();						
					};
				}.start();			
				break;
			}
			
			case R.id.action_refresh_task:{
				progressDialog.setMessage(getResources().getString(R.string.loading));
				progressDialog.show();
				new Thread(){
					public void run() {
						List<FolderTask> tasks = new ArrayList<FolderTask>();
						for(FolderTask t:taskAdapter.getSelectedTasks()){
							// Only statuses 1 and 2 are handled. Each task is marked failed in
							// UploadTaskDao before its upload is stopped in FileTasksManager.
							if(t.getStatus() == 1 || t.getStatus() == 2)
								tasks.add(t);
						}
						UploadTaskDao.getInstance().markTasksFailed(tasks);
						
						for(FolderTask t:tasks)
							FileTasksManager.getInstance().stopUploadTask(t);				
						progressDialog.dismiss();
					};
				}.start();				
				
				break;
			}
			
			case R.id.action_select_all:	
				taskAdapter.selectAll();
				break;
				
			case R.id.action_delete:	
				// Deletion first asks for confirmation; the cancel button has a null listener, so
				// it only closes the dialog.
				View viewDialog = View.inflate(getActivity(), R.layout.dialog_delete_tasks, null);
		        ((TextView)viewDialog.findViewById(R.id.tips)).setText(getActivity().getString(R.string.tips_delete_tasks));
		        
		        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.action_delete)).setView(viewDialog)
		        .setNegativeButton(getResources().getString(R.string.cancel), null)
		        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.setMessage(getResources().getString(R.string.in_remove));
						progressDialog.show();
						new Thread(){
						public void run() {
							// The selection is copied into a new list because it is cleared later
							// on the UI thread while this loop may still use it.
							List<FolderTask> tasks = new ArrayList<FolderTask>(taskAdapter.getSelectedTasks());

							// Every selected task is deleted from storage whatever its status, and
							// only then is its upload stopped.
							UploadTaskDao.getInstance().deleteTasks(tasks);
							
							for(final FolderTask t:tasks){
								FileTasksManager.getInstance().stopUploadTask(t);
							}
														
							// Clearing the selection and dismissing the dialog are posted to
							// uiHandler so they run on the main thread once the work has ended.
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									taskAdapter.clearSelection();
									progressDialog.dismiss();
								}
							});
						};}.start();						
					}
				}).create().show();
		        
				break;
				
			default:
				break;
			}
			// Returning true marks every item click as handled, including ids the switch does not
			// list.
			return true;
		}
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Menu items come from upload_action_mode; onPrepareActionMode returns false because
			// it changes nothing afterwards.
			getActivity().getMenuInflater().inflate(R.menu.upload_action_mode, menu);
			return true;
		}		
				
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs both when finishActionMode ends the mode and when the user closes it, so the
			// flag and selection are reset in either case.
			inActionMode = false;
			taskAdapter.clearSelection();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	}
	
	/**
	 * Same reload and visibility check as onResume, public so other code can refresh the list
	 * after tasks change.
	 */
	public void updateEmptyView(){
		taskAdapter.loadTasks();
		if(taskAdapter.getCount()==0)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.INVISIBLE);
	}

}
