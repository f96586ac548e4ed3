/*
 * Shows the unfinished download tasks from DownloadTaskDao as list rows and turns taps on them
 * into actions. reloadTasks fills the list, and getView binds each row. Status 1 shows live speed
 * and remaining time from FileTasksManager, other statuses show a status text or message, and the
 * progress drawable and icon follow status 4 and isTransferring. One selection set is shared by
 * every row's checkbox and click listener and reported through SelectionCallback. While the set is
 * non-empty a tap toggles selection; otherwise it opens a menu picked by status, whose actions
 * save status through DownloadTaskDao, call FileTasksManager or go through confirmDelete. The
 * constructor creates a Handler, so it must run on a thread with a Looper.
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
import android.widget.Toast;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.welsabex.support.DownloadTask;
import com.welsabex.support.DownloadTaskDao;
import com.welsabex.support.FileEntry;
import com.welsabex.support.FileOpener;
import com.welsabex.support.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadTaskListAdapter extends BaseAdapter {
    /**
     * Replaced, never changed in place, by reloadTasks. getCount and getItem read it under the
     * adapter lock; getView reads it without one.
     */
    private List<DownloadTask> tasks;
    /**
     * The position of each label in these menus must match the case numbers in the matching click
     * listener in getView. Reordering an array without changing the switch runs the wrong action.
     */
    public final String[] menuForState3 = {WpApplication.getInstance().getString(R.string.task_start_task), WpApplication.getInstance().getString(R.string.button_delete), WpApplication.getInstance().getString(R.string.details)};
    /**
     * Used for statuses 1 and 2: index 0 stops, 1 deletes, 2 shows details.
     */
    public final String[] menuForStates1And2 = {WpApplication.getInstance().getString(R.string.task_stop_task), WpApplication.getInstance().getString(R.string.button_delete), WpApplication.getInstance().getString(R.string.details)};
    /**
     * Used for every status other than 1, 2, 3 and 4. Unlike the other menus, delete is index 0
     * and restart is index 1.
     */
    public final String[] menuForDefaultState = {WpApplication.getInstance().getString(R.string.button_delete), WpApplication.getInstance().getString(R.string.restart), WpApplication.getInstance().getString(R.string.details)};
    /**
     * Used for status 4, the only four-item menu: 0 opens the file, 1 deletes, 2 restarts, 3 shows
     * details. All four arrays are filled from WpApplication's strings when the adapter is built,
     * so the application must already be created.
     */
    public final String[] menuForState4 = {WpApplication.getInstance().getString(R.string.open), WpApplication.getInstance().getString(R.string.button_delete), WpApplication.getInstance().getString(R.string.restart), WpApplication.getInstance().getString(R.string.details)};
    /**
     * Rows are inflated with it and every dialog is built on it, so it must be an Activity
     * context; an AlertDialog cannot be shown from the application context.
     */
    Context context;
    /**
     * Shared by every row's listeners, which read this field at click time. clearSelection and
     * selectAll replace the whole set rather than editing it.
     */
    Set<DownloadTask> selectedTasks;
    private Handler handler;

    /**
     * If the file is gone from disk, a toast is shown instead of opening it.
     */
    final void openFile(String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            FileOpener.open(file);
        } else {
            Toast.makeText(context, R.string.task_file_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the task_info layout from the task and shows it in a dialog with a single OK button.
     * Backslashes in the progress text become slashes, so a path like D:\x\y.txt shows as
     * D:/x/y.txt.
     */
    final void showTaskDetails(DownloadTask task) {
        View inflate = View.inflate(context, R.layout.task_info, null);
        ((TextView) inflate.findViewById(R.id.task_info_name)).setText(task.getFileName());
        ((TextView) inflate.findViewById(R.id.task_info_size)).setText(task.getProgressValue());
        TextView statusView = (TextView) inflate.findViewById(R.id.task_info_status);
        // This uses the same rule as the list rows: index 0 shows the status text, any other index
        // shows the status message.
        if (task.getStatusIndex() == 0) {
            statusView.setText(task.getStatusText());
        } else {
            statusView.setText(task.getStatusMessage());
        }
        ((TextView) inflate.findViewById(R.id.task_info_ctime)).setText(task.getCreateTimeValue());
        ((TextView) inflate.findViewById(R.id.task_info_download_date)).setText(task.getModifiedText());
        ((TextView) inflate.findViewById(R.id.task_info_path)).setText(task.getLocalFilePath());
        ((TextView) inflate.findViewById(R.id.task_info_create_time)).setText(task.getCreateTimeText());
        ((TextView) inflate.findViewById(R.id.task_info_progress)).setText(task.getProgressText().replace("\\", "/"));
        new AlertDialog.Builder(context)
                .setTitle(R.string.details).setView(inflate).setPositiveButton(R.string.button_ok, null).create().show();
    }

    public DownloadTaskListAdapter(Context context) {
        this.context = context;
        // Handler() binds to the Looper of the calling thread and throws where there is none, so
        // the adapter must be built on the UI thread or another looper thread.
        this.handler = new Handler();
        // The list starts empty, so getCount returns 0 until the first reloadTasks.
        this.tasks = new ArrayList<>();
        this.selectedTasks = new HashSet<>();
    }

    @Override
    public synchronized int getCount() {
        return this.tasks.size();
    }

    @Override
    public synchronized Object getItem(int position) {
        return this.tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A position beyond the list, for example after reloadTasks shrank it, throws here and
            // is answered by the catch below with a blank row.
            final DownloadTask task = tasks.get(position);
            if (convertView == null) {
                // A recycled row is reused as it is, so every view below is set again on each
                // call, including colours, visibility, drawables and listeners.
                convertView = View.inflate(context, R.layout.task_list_item, null);
            }

            final TextView textFileName = (TextView) convertView.findViewById(R.id.task_info_name);
            final TextView textSize = (TextView) convertView.findViewById(R.id.task_info_size);
            final TextView textLabel = (TextView) convertView.findViewById(R.id.task_info_status);
            final TextView textTimeRemaining = (TextView) convertView.findViewById(R.id.task_remaining_time_text_view);
            final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.task_progress_bar);
            final ImageView iconImageView = (ImageView) convertView.findViewById(R.id.task_status_image_view);
            final CheckBox selectCheckbox = (CheckBox) convertView.findViewById(R.id.task_checkbox);

            // Detach the old listener before setting the checked state. A recycled row still holds
            // a listener tied to the task it showed before, and setChecked would fire it and add
            // or remove that other task.
            selectCheckbox.setOnCheckedChangeListener(null);

            // Set membership follows DownloadTask's equals and hashCode.
            selectCheckbox.setChecked(selectedTasks.contains(task));
            // The listener captures this row's task, so it is set again on every bind. It passes a
            // copy of the selection to the callback.
            selectCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedTasks.add(task);
                    } else {
                        selectedTasks.remove(task);
                    }
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(getSelectedTasks());
                    }
                }
            });

            textFileName.setText(task.getFileName());
            textSize.setText(task.getSizeText());
            // Only status 1 shows live progress and remaining time. Every other status hides the
            // remaining-time view, because a recycled row may still have it visible.
            if (task.getStatus().intValue() == 1) {
                // While live speed is shown, the label uses the normal download colour.
                textLabel.setTextColor(context.getResources()
                        .getColor(R.color.item_download_status));
                // The speed from the manager feeds both the status label and the remaining-time
                // estimate.
                long speed = FileTasksManager.getInstance().getDownloadSpeed(task);
                textLabel.setText(FileEntry
                        .formatSize(speed)
                        + WpApplication.getInstance().getString(R.string.download_sign));
                textTimeRemaining.setVisibility(View.VISIBLE);
                textTimeRemaining.setText(DownloadTask
                        .formatRemainingTime(task, speed));
            } else {
                // Status index 0 shows the normal status text. Any other index shows the status
                // message in the error colour.
                if (task.getStatusIndex() == 0) {
                    if (task.isTransferring()) {
                        textLabel.setTextColor(context.getResources().getColor(
                                R.color.item_error_status));
                    } else {
                        textLabel.setTextColor(context.getResources().getColor(
                                R.color.item_download_status));
                    }

                    textLabel.setText(task.getStatusText());
                } else {
                    textLabel.setTextColor(context.getResources()
                            .getColor(R.color.item_error_status));
                    textLabel.setText(task.getStatusMessage());
                }
                textTimeRemaining.setVisibility(View.GONE);
            }
            // Progress is set on every bind whatever the status, so a recycled row never keeps the
            // previous task's value.
            progressBar.setProgress(task.getProgressPercent());

            // Status 4 is checked before isTransferring, so a task with status 4 always gets the
            // pending drawable.
            if (task.getStatus().intValue() == 4) {
                progressBar.setProgressDrawable(context.getResources()
                        .getDrawable(R.drawable.progress_pending));
                iconImageView.setImageResource(R.drawable.status_arrow_down);
            } else if (task.isTransferring()) {
                // Reached for statuses other than 4 that report transferring: they get the running
                // bar together with the error arrow icon.
                progressBar.setProgressDrawable(context.getResources()
                        .getDrawable(R.drawable.progress_running));
                iconImageView.setImageResource(R.drawable.status_arrow_down_error);
            } else {
                progressBar.setProgressDrawable(context.getResources()
                        .getDrawable(R.drawable.progress_stop));
                iconImageView.setImageResource(R.drawable.status_arrow_down);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While any task is selected, tapping a row toggles its selection instead of
                    // opening the action menu.
                    if (selectedTasks.size() > 0) {
                        // setChecked below also fires the checkbox listener. That listener repeats
                        // the add or remove as a no-op and reports a copy of the set, and the
                        // callback then runs a second time here with the live set itself.
                        if (selectedTasks.contains(task)) {
                            selectedTasks.remove(task);
                            selectCheckbox.setChecked(false);
                        } else {
                            selectedTasks.add(task);
                            selectCheckbox.setChecked(true);
                        }
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(selectedTasks);
                        }
                        return;
                    }
                    // Reached only with an empty selection, and the menu is rebuilt on each tap
                    // from the status at that moment. For example, status 2 gets
                    // menuForStates1And2, status 3 gets menuForState3, and status 5 falls to
                    // menuForDefaultState.
                    AlertDialog.Builder menu = new AlertDialog.Builder(context);
                    DialogInterface.OnClickListener listener = null;
                    // Statuses 1 and 2 share the stop menu, 3 gets the start menu, 4 gets the
                    // finished menu, and every other value gets the default menu.
                    if (task.getStatus().intValue() != 1 && task.getStatus().intValue() != 2) {
                        if (task.getStatus().intValue() == 3) {
                            // start downloading listener
                            listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0: // Start download
                                            // This only marks the task as status 2 and saves it.
                                            // Nothing here calls the manager to start the
                                            // transfer.
                                            task.setStatus(2);
                                            DownloadTaskDao.getInstance().update(task);
                                            break;
                                        case 1: // Delete the downloading task
                                            confirmDelete(task);
                                            break;
                                        case 2: // Show details
                                            showTaskDetails(task);
                                            break;
                                    }
                                }
                            };
                            // The switch above relies on menuForState3's order: 0 start, 1 delete,
                            // 2 details.
                            menu.setItems(menuForState3, listener);
                        } else if (task.getStatus().intValue() == 4) {
                            // Finished task listener
                            listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0: // open
                                            // The path is read when the item is picked; if the
                                            // file is missing, openFile shows a toast instead.
                                            openFile(task.getLocalFilePath());
                                            break;
                                        case 1: // delete
                                            confirmDelete(task);
                                            break;
                                        case 2: // re-download
                                            FileTasksManager.getInstance().restartDownloadTask(task);
                                            break;
                                        case 3: // See details
                                            showTaskDetails(task);
                                            break;
                                    }
                                }
                            };
                            menu.setItems(menuForState4, listener);
                        } else {
                            // default Task listener
                            listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            confirmDelete(task);
                                            break;
                                        case 1:
                                            // Index 1 of the default menu hands the task back to
                                            // the manager to be downloaded again; nothing is saved
                                            // here.
                                            FileTasksManager.getInstance().restartDownloadTask(task);
                                            break;
                                        case 2: // See details
                                            showTaskDetails(task);
                                            break;
                                    }
                                }
                            };
                            menu.setItems(menuForDefaultState, listener);
                        }
                    } else {
                        // Stop downloading listener
                        listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: // Stop download
                                        // Save the stopped status before telling the manager to
                                        // stop, so the stored record already reads 3 when the
                                        // transfer ends.
                                        task.setStatus(3);
                                        DownloadTaskDao.getInstance().update(task);
                                        FileTasksManager.getInstance().stopDownloadTask(task);
                                        break;
                                    case 1: // Delete the downloading task
                                        confirmDelete(task);
                                        break;
                                    case 2: // Show details
                                        showTaskDetails(task);
                                        break;
                                }
                            }
                        };
                        menu.setItems(menuForStates1And2, listener);
                    }
                    AlertDialog dialog = menu.create();
                    dialog.show();
                }
            });
            return convertView;
        } catch (Exception ex) {
            // Returns a blank row with no listeners, so a row whose bind threw shows nothing and
            // does nothing when tapped.
            View item = View.inflate(context, R.layout.task_list_item, null);
            return item;
        }
    }

    public synchronized void reloadTasks() {
        // A new list is assigned rather than cleared, then the view is told to redraw. getCount
        // and getItem lock on the same adapter, so they never see a half-filled list during the
        // reload.
        this.tasks = new ArrayList<>();
        // Only unfinished tasks are loaded. The DAO query runs while the adapter lock is held, so
        // getCount and getItem wait for it to finish.
        this.tasks.addAll(DownloadTaskDao.getInstance().getUnfinishedTasks());
        // notifyDataSetChanged must run on the UI thread when a ListView uses this adapter, so
        // call reloadTasks from that thread.
        this.notifyDataSetChanged();
    }

    /**
     * May stay null; every place that reports a selection checks it first.
     */
    SelectionCallback selectionListener;

    /**
     * Replaces any earlier callback; passing null turns the notifications off.
     */
    public void setSelectionListener(SelectionCallback listener) {
        this.selectionListener = listener;
    }

    /**
     * Asks before deleting; Cancel does nothing. Nothing here removes the task from tasks, so its
     * row stays on screen until the next reloadTasks.
     */
    public void confirmDelete(final DownloadTask task) {
        // This view holds the delete_file checkbox that the worker thread reads after the dialog
        // closes.
        final View checkBoxView = View.inflate(context, R.layout.dialog_delete_task, null);
        AlertDialog dialog = new AlertDialog.Builder(this.context)
                .setTitle(this.context.getString(R.string.confirm_delete_title))
                .setView(checkBoxView)
                .setNegativeButton(this.context.getString(R.string.cancel), null)
                .setPositiveButton(this.context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The record delete, stopping the transfer and the file delete run off the
                        // UI thread. The checkbox is read when the thread runs, after the dialog
                        // has closed.
                        new Thread() {
                            @Override
                            public void run() {
                                boolean deleteFile = ((CheckBox) checkBoxView.findViewById(R.id.delete_file)).isChecked();
                                // The database record is removed before the transfer is stopped.
                                // The local file is removed last, and only when the dialog's
                                // checkbox was ticked.
                                DownloadTaskDao.getInstance().delete(task);
                                FileTasksManager.getInstance().stopDownloadTask(task);
                                if (deleteFile) {
                                    FileUtils.deleteFile(task.getLocalFilePath());
                                }
                            }
                        }.start();
                    }
                }).create();
        dialog.show();
    }

    public void clearSelection() {
        // A new set is assigned rather than cleared. Row listeners read the field through the
        // adapter, so they use the new set. The redraw then unchecks every visible checkbox.
        selectedTasks = new HashSet<>();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedTasks);
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        // This selects only the tasks loaded at the moment of the call. Tasks added by a later
        // reload are not selected.
        selectedTasks = new HashSet<>(tasks);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedTasks);
        }
        notifyDataSetChanged();
    }

    public Set<DownloadTask> getSelectedTasks() {
        // Callers get a copy, so changing it does not change the adapter's selection.
        return new HashSet<>(selectedTasks);
    }
}
