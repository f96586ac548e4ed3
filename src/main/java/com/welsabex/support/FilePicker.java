/*
 * Builds its dialog and list adapter once, on the first setPath, and reuses both afterwards, so
 * the current folder survives between openings. Clicking an entry of type 1 enters it, and
 * clicking any other entry flips its tick. The upload button hands the ticked entries to the
 * listener; the negative button only closes the dialog.
 */
package com.welsabex.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pw.pccontrol.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A dialog that walks the phone's folders and hands back the files the user ticks. It keeps the
 * last folder it showed.
 */
public class FilePicker {

	public interface PickListener {
		void onPicked(Set<FileItem> picked);
	}

	private final Activity activity;
	private final PickListener listener;
	private final CharSequence title;
	private AlertDialog dialog;
	private LocalFileListAdapter adapter;

	public FilePicker(Activity activity, PickListener listener, CharSequence title) {
		this.activity = activity;
		this.listener = listener;
		this.title = title;
	}

	public String getPath() {
		// Null until setPath has built the adapter.
		return adapter == null ? null : adapter.getCurrentPath();
	}

	/**
	 * Opens the picker at the folder.
	 */
	public void setPath(String path) {
		if (dialog == null) {
			View view = View.inflate(activity, R.layout.dialog_local_picker, null);
			ListView listView = (ListView) view.findViewById(R.id.picker_list);
			adapter = new LocalFileListAdapter(listView, view.findViewById(R.id.picker_parent), new LocalFileProvider(activity));
			// Types 1 and 2 are shown, but only type 2 can be ticked, so type 1 entries are walked
			// into, never picked.
			adapter.setTypeVisible(1, true);
			adapter.setTypeVisible(2, true);
			adapter.setTypeSelectable(2, true);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
					FileItem entry = adapter.getItem(position);
					if (entry.getType() == 1) {
						adapter.loadDirectory(entry.getPath(), true, null);
					} else {
						adapter.toggleChecked(position);
					}
				}
			});
			dialog = new AlertDialog.Builder(activity).setTitle(title).setView(view)
					.setPositiveButton(R.string.picker_upload, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// Copied into a new HashSet so the listener owns its set; FileItem
							// does not override equals, so only identical objects would merge.
							listener.onPicked(new HashSet<>(adapter.getCheckedEntries()));
						}
					}).setNegativeButton(R.string.dialog_confirm_no, null).create();
		}
		// Runs on every call, reloading the folder even when the dialog already exists.
		adapter.loadDirectory(path, true, null);
		dialog.show();
	}
}
