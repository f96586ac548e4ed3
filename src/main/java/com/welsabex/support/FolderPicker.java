/*
 * Like the file picker, it builds its dialog once and reuses it, but it lists only type 1 entries,
 * and every click enters the clicked folder. Choose reports whatever folder the adapter shows at
 * that moment.
 */
package com.welsabex.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pw.pccontrol.R;

import java.io.File;

/**
 * A dialog that walks the phone's folders and hands back the one the user chooses.
 */
public class FolderPicker {

	public interface PathListener {
		void onPathSelected(String path);
	}

	private final Activity activity;
	private final PathListener listener;
	private final CharSequence title;
	private AlertDialog dialog;
	private LocalFileListAdapter adapter;

	public FolderPicker(Activity activity, PathListener listener, CharSequence title) {
		this.activity = activity;
		this.listener = listener;
		this.title = title;
	}

	/**
	 * Opens at the path, or at its nearest folder that exists.
	 */
	public void open(String path) {
		// Built once on the first open; later calls only reload the folder and show the dialog
		// again.
		if (dialog == null) {
			View view = View.inflate(activity, R.layout.dialog_local_picker, null);
			ListView listView = (ListView) view.findViewById(R.id.picker_list);
			adapter = new LocalFileListAdapter(listView, view.findViewById(R.id.picker_parent), new LocalFileProvider(activity));
			adapter.setTypeVisible(1, true);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
					adapter.loadDirectory(adapter.getItem(position).getPath(), true, null);
				}
			});
			dialog = new AlertDialog.Builder(activity).setTitle(title).setView(view)
					.setPositiveButton(R.string.picker_choose, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							listener.onPathSelected(adapter.getCurrentPath());
						}
					}).setNegativeButton(R.string.dialog_confirm_no, null).create();
		}
		File folder = new File(path);
		// Climbs to the nearest existing folder, so a missing "/sdcard/x/y.txt" opens "/sdcard"
		// when x is missing too; a relative path with no parent stops at itself, even when it is
		// not a folder.
		while (!folder.isDirectory() && folder.getParentFile() != null) {
			folder = folder.getParentFile();
		}
		adapter.loadDirectory(folder.getPath(), true, null);
		dialog.show();
	}

	public void dismiss() {
		// Does nothing before the first open.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
