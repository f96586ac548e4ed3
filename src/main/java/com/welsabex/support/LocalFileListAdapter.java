/*
 * A ListView adapter that browses one directory at a time through a FileProvider, with checkboxes
 * for selectable types. loadDirectory lists a path on a new thread, filters it by visible type and
 * hidden name, and posts the result to the main thread. There showDirectory saves the old scroll
 * position, clears the selection, sorts with the current comparator, fades the list in and
 * restores the new path's saved scroll. The loading flag allows one listing at a time, and the
 * parent button walks up one level and is hidden at the provider's root.
 */
package com.welsabex.support;

import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalFileListAdapter extends BaseAdapter {

	/**
	 * Replaced as a whole by the filtered list from loadDirectory; getCount, getItem and getView
	 * all read it.
	 */
	private List<FileItem> entries = new ArrayList<>();
	private Context context;
	private ListView listView;
	private String currentPath;
	private boolean descending = false;
	private boolean showHidden = false;
	/**
	 * Holds the items themselves, so membership follows FileItem equals and hashCode; cleared on
	 * every showDirectory.
	 */
	private Set<FileItem> checkedEntries = new HashSet<>();
	/**
	 * Keyed by path; first is the first visible row index and second that row's pixel offset from
	 * the list's top.
	 */
	private Map<String, ScrollPosition> scrollPositions = new HashMap<>();
	/**
	 * Set by loadDirectory and cleared by its worker thread on every exit path, including errors.
	 */
	private boolean loading = false;
	/**
	 * Both maps read false for any type never set, so by default no type is selectable or shown.
	 */
	private SparseBooleanArray selectableTypes = new SparseBooleanArray();
	private SparseBooleanArray visibleTypes = new SparseBooleanArray();

	private FileProvider fileRepository;
	private SelectionListener selectionListener;
	private Handler mainHandler;
	private View parentButton;

	/**
	 * In all four comparators the early type-4 returns bypass the descending flip, so type 4 stays
	 * first in both directions.
	 */
	private Comparator<FileItem> nameComparator = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem lhs, FileItem rhs) {

			// Entries of type 4 always sort before everything else
			if (lhs.getType() == 4 && rhs.getType() != 4) return -1;
			if (lhs.getType() != 4 && rhs.getType() == 4) return 1;

			// Concatenating with "" turns a null name into "null" instead of throwing.
			String a = "" + lhs.getName();
			String b = "" + rhs.getName();
			int res = a.compareToIgnoreCase(b);
			if (descending) res = res * -1;
			return res;
		}
	};

	private Comparator<FileItem> typeNameComparator = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem lhs, FileItem rhs) {
			if (lhs.getType() == 4 && rhs.getType() != 4) return -1;
			if (lhs.getType() != 4 && rhs.getType() == 4) return 1;

			// Entries are grouped by numeric type, then by extension, then by name. For example,
			// types 1 and 2 give -1, so type 1 comes first.
			int res = lhs.getType() - rhs.getType();

			if (res == 0) {
				String a = FileUtils.getExtension("" + lhs.getName());
				String b = "" + FileUtils.getExtension(rhs.getName());
				res = a.compareToIgnoreCase(b);
			}

			if (res == 0) {
				String a = "" + lhs.getName();
				String b = "" + rhs.getName();
				res = a.compareToIgnoreCase(b);
			}

			if (descending) res = res * -1;
			return res;
		}
	};

	private Comparator<FileItem> dateComparator = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem lhs, FileItem rhs) {

			if (lhs.getType() == 4 && rhs.getType() != 4) return -1;
			if (lhs.getType() != 4 && rhs.getType() == 4) return 1;

			// Within the same type, an older file comes before a newer one in ascending order.
			int res = lhs.getType() - rhs.getType();

			if (res == 0) {
				// Modification times are compared by sign only. Equal times fall back to the name.
				if (lhs.getModified() - rhs.getModified() > 0) {
					res = 1;
				} else {
					if (lhs.getModified() - rhs.getModified() < 0) {
						res = -1;
					} else {
						String a = "" + lhs.getName();
						String b = "" + rhs.getName();
						res = a.compareToIgnoreCase(b);
					}
				}
			}

			if (descending) return res * -1;
			return res;
		}
	};

	/**
	 * Unlike the other three, this one does not compare numeric type, so entries of different
	 * types with the same extension are ordered by name alone.
	 */
	private Comparator<FileItem> extensionComparator = new Comparator<FileItem>() {
		@Override
		public int compare(FileItem lhs, FileItem rhs) {
			if (lhs.getType() == 4 && rhs.getType() != 4) return -1;
			if (lhs.getType() != 4 && rhs.getType() == 4) return 1;

			String a = "" + lhs.getExtension();
			String b = "" + rhs.getExtension();
			int res = a.compareToIgnoreCase(b);

			if (res == 0) {
				a = "" + lhs.getName();
				b = "" + rhs.getName();
				res = a.compareToIgnoreCase(b);
			}
			if (descending) res = res * -1;
			return res;
		}
	};

	/**
	 * Used by showDirectory for every sort.
	 */
	private Comparator<FileItem> currentComparator = nameComparator;

	public LocalFileListAdapter(ListView listView, View parentButton, FileProvider fileRepository) {
		this.fileRepository = fileRepository;
		this.context = listView.getContext();
		this.listView = listView;

		// new Handler() binds to the constructing thread's looper, so the adapter must be built on
		// the main thread for posted work to reach the UI.
		mainHandler = new Handler();
		this.parentButton = parentButton;
		parentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String parent = LocalFileListAdapter.this.fileRepository.getParentPath(getCurrentPath());
				// An empty parent path means there is nothing above, so the click does nothing.
				if (!StringUtils.isEmpty(parent)) loadDirectory(parent, true, null);
			}
		});
	}

	/**
	 * Types 1, 3 and 4 share one icon, and any other type leaves the image as it was.
	 */
	public static void applyIcon(ImageView icon, FileItem entry) {
		if (entry.getType() == 2) {
			String ext = FileUtils.getExtension(entry.getName());
			String name = entry.getName();
			// Checks run in order and the first match wins, so a name matching several predicates
			// gets the earlier icon.
			if (StringUtils.isEmpty(ext)) {
				icon.setImageResource(R.drawable.ic_ft_blank);
			} else if (FileUtils.isText(name)) {
				icon.setImageResource(R.drawable.ic_ft_txt);
			} else if (FileUtils.isApk(name)) {
				icon.setImageResource(R.drawable.ic_ft_apk);
			} else if (FileUtils.isWord(name)) {
				icon.setImageResource(R.drawable.ic_ft_doc);
			} else if (FileUtils.isAudio(name)) {
				icon.setImageResource(R.drawable.ic_ft_audio);
			} else if (FileUtils.isImage(name)) {
				icon.setImageResource(R.drawable.ic_ft_image);
			} else if (FileUtils.isPresentation(name)) {
				icon.setImageResource(R.drawable.ic_ft_blank);
			} else if (FileUtils.isVideo(name)) {
				icon.setImageResource(R.drawable.ic_ft_video);
			} else if (FileUtils.isSpreadsheet(name)) {
				icon.setImageResource(R.drawable.ic_ft_spread);
			} else if (FileUtils.isArchive(name)) {
				icon.setImageResource(R.drawable.ic_ft_archive);
			} else if (FileUtils.isPdf (name)) {
				icon.setImageResource(R.drawable.ic_ft_pdf);
			} else {
				icon.setImageResource(R.drawable.ic_ft_blank);
			}

		} else if (entry.getType() == 1) {
			icon.setImageResource(R.drawable.ic_ft_db);
		} else if (entry.getType() == 3) {
			icon.setImageResource(R.drawable.ic_ft_db);
		} else if (entry.getType() == 4) {
			icon.setImageResource(R.drawable.ic_ft_db);
		}
	}

	private void saveScrollPosition(String path, int index, int top) {
		ScrollPosition scrollPosition = scrollPositions.get(path);
		// The holder for a path is created once and then overwritten in place on later saves.
		if (scrollPosition == null) {
			scrollPosition = new ScrollPosition();
			scrollPositions.put(path, scrollPosition);
		}
		scrollPosition.first = index;
		scrollPosition.second = top;
	}

	private String getString(int res, Object... args) {
		return context.getString(res, args);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not identify items.
		return 0;
	}

	@Override
	public synchronized int getCount() {
		return entries.size();
	}

	@Override
	public synchronized FileItem getItem(int position) {
		return entries.get(position);
	}

	public void setTypeVisible(int type, boolean visible) {
		visibleTypes.put(type, visible);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.file_item, null);
		}

		final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		final TextView name = (TextView) convertView.findViewById(R.id.name);
		final TextView data = (TextView) convertView.findViewById(R.id.data);
		final FileItem item;
		// A position outside entries returns a freshly inflated row with default content rather
		// than throwing.
		try {
			item = entries.get(position);
		} catch (Exception e) {
			return View.inflate(context, R.layout.file_item, null);
		}

		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		// The old listener is detached first. Otherwise setChecked on a recycled row would fire it
		// and change the checked state of the item that row showed before.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(checkedEntries.contains(item));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The closure keeps this row's item and the listener is replaced at each bind, so
				// a click always changes the item now shown.
				if (isChecked) checkedEntries.add(item);
				else checkedEntries.remove(item);
				if (selectionListener != null) {
					selectionListener.onResult(checkedEntries);
				}
			}
		});

		name.setText(item.getName());

		if (selectableTypes.get(item.getType())) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the checkbox space, so names stay aligned across
			// rows.
			checkBox.setVisibility(View.INVISIBLE);
		}

		// Type 4 rows show the db_virtual strings in place of the item's name and summary.
		if (item.getType() == 4) {
			name.setText(getString(R.string.db_virtual));
			data.setVisibility(View.VISIBLE);
			data.setText(getString(R.string.db_virtual_desc));
		} else if (item.getType() == 1) {
			data.setVisibility(View.GONE);
		} else if (item.getType() == 2) {
			data.setVisibility(View.VISIBLE);
			data.setText(item.getSummary());
		}

		applyIcon(icon, item);
		return convertView;
	}

	/**
	 * Except for a call skipped while loading, the action is posted to the main thread on every
	 * outcome: empty path, error or success.
	 */
	public synchronized void loadDirectory(final String path, final boolean autoScroll, final Runnable action) {

		// A load already in progress makes this call a no-op, and its action is not run.
		if (loading) return;

		// An empty path neither lists nor clears anything; only the action runs.
		if (StringUtils.isEmpty(path)) {
			if (action != null) mainHandler.post(action);
			return;
		}

		loading = true;

		// The listing runs on a new thread, so this method returns at once and the adapter's lock
		// is not held while listing.
		new Thread() {
			@Override
			public void run() {
				List<FileItem> entries = new ArrayList<>();

				try {

					// FileEntry items are added as FileItem; a null result gives an empty listing.
					List<FileEntry> items = fileRepository.listFiles(path);
					if (items != null) entries.addAll(items);

					// Filtering runs off the main thread and reads visibleTypes and showHidden as
					// they are at that moment.
					final List<FileItem> filtered = new ArrayList<>();
					for (FileItem entry : entries) {
						// Types never passed to setTypeVisible read as false, so they are filtered
						// out. Names starting with "." show only when showHidden is set.
						if (visibleTypes.get(entry.getType()) && (showHidden || !("" + entry.getName()).startsWith("."))) {
							filtered.add(entry);
						}
					}

					// The list is replaced, sorted and shown on the UI thread, where the ListView
					// reads it and the checkboxes change the selection; the action posted below
					// runs after it.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							LocalFileListAdapter.this.entries = filtered;
							showDirectory(path, autoScroll);
						}
					});

				} catch (FileProvider.FileRepositoryException e) {
					// Each provider error clears loading, then posts the provider's matching
					// callback and then the action, so the callback runs first on the main thread.
					loading = false;
					mainHandler.post(() -> fileRepository.onListingError());
					if (action != null) mainHandler.post(action);
					return;
				} catch (AccessDeniedException e) {
					loading = false;
					mainHandler.post(() -> fileRepository.onAccessDenied());
					if (action != null) mainHandler.post(action);
					return;
				} catch (AuthException e) {
					loading = false;
					mainHandler.post(() -> fileRepository.onAuthRequired());
					if (action != null) mainHandler.post(action);
					return;
				} catch (ConnectionException e) {
					loading = false;
					mainHandler.post(() -> fileRepository.onConnectionError());
					if (action != null) mainHandler.post(action);
					return;
				} catch (Throwable e) {
					loading = false;
					if (action != null) mainHandler.post(action);
					// The flag is cleared and the action posted before rethrowing, so an
					// unexpected error does not block later loads.
					throw e;
				}

				// On success, loading is cleared here, which can happen before the posted
				// showDirectory has run.
				loading = false;
				if (action != null) mainHandler.post(action);
			}
		}.start();
	}

	public Set<FileItem> getCheckedEntries() {
		// The live set is returned; it is cleared on each showDirectory.
		return checkedEntries;
	}

	public synchronized String getCurrentPath() {
		return currentPath;
	}

	public void setSelectionListener(SelectionListener l) {
		selectionListener = l;
	}

	public void setTypeSelectable(int type, boolean selectable) {
		selectableTypes.put(type, selectable);
	}

	public synchronized void toggleChecked(int position) {
		// Throws IndexOutOfBoundsException for a position outside entries.
		FileItem item = entries.get(position);
		// Entries of non-selectable types cannot be toggled, matching their hidden checkbox.
		if (!selectableTypes.get(item.getType())) return;

		if (checkedEntries.contains(item)) {
			checkedEntries.remove(item);
		} else {
			checkedEntries.add(item);
		}

		// Redraws so the row's checkbox matches, then tells the listener directly on the caller's
		// thread.
		notifyDataSetChanged();
		if (selectionListener != null) selectionListener.onResult(checkedEntries);
	}

	/**
	 * Expects entries to hold the new listing already; it only saves, clears, sorts and redraws.
	 */
	public synchronized void showDirectory(final String path, final boolean autoScroll) {

		// The scroll offset is read from the first visible child and saved under the path being
		// left. This must happen before currentPath changes. On the first call the key is null,
		// which HashMap accepts.
		ViewGroup topView = (ViewGroup) listView.getChildAt(0);
		int top = 0;
		if (topView != null) {
			// The first child's top is the pixel offset of the first visible row: 0, or negative
			// when that row is scrolled partway out.
			top = topView.getTop();
		}
		saveScrollPosition(currentPath, listView.getFirstVisiblePosition(), top);

		// The selection is dropped on every directory change, including a reload of the same path.
		checkedEntries.clear();
		currentPath = path;

		if (selectionListener != null) {
			// The listener is posted so it runs on the main thread even when this method is called
			// off it.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					selectionListener.onResult(checkedEntries);
				}
			});
		}
		// Sorting happens before any notifyDataSetChanged, so the list never draws the unsorted
		// order.
		Collections.sort(entries, currentComparator);

		// On the main thread the view work runs directly; off it, the same steps are posted, since
		// views may be touched only on the main thread.
		if (WpApplication.isMainThread()) {
			Animation anim = AlphaAnimations.create(0.0f, 1.0f, 200L, null);
			listView.startAnimation(anim);

			// With autoScroll the rows are drawn first and the saved scroll is restored after a 20
			// ms delay.
			if (autoScroll) {
				LocalFileListAdapter.this.notifyDataSetChanged();
				// The restore is delayed so the list can lay out the new rows before
				// setSelectionFromTop. A path with no saved position uses a fresh ScrollPosition's
				// defaults.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ScrollPosition scrollPosition = scrollPositions.get(path);
						if (scrollPosition == null) {
							scrollPosition = new ScrollPosition();
							scrollPositions.put(path, new ScrollPosition());
						}
						// first is the row index and second the pixel offset from the list's top,
						// as saved by saveScrollPosition.
						listView.setSelectionFromTop(scrollPosition.first, scrollPosition.second);
						// The parent button is hidden only when the shown path equals the
						// provider's root path.
						if (fileRepository.getRootPath().equals(path)) {
							parentButton.setVisibility(View.GONE);
						} else {
							parentButton.setVisibility(View.VISIBLE);
						}
					}
				}, 20);
			} else {
				// Without autoScroll the button is updated before the redraw, and no saved scroll
				// is applied.
				if (fileRepository.getRootPath().equals(path)) {
					parentButton.setVisibility(View.GONE);
				} else {
					parentButton.setVisibility(View.VISIBLE);
				}
				notifyDataSetChanged();
			}

		} else {
			// Mirrors the main-thread branch step for step, so a change to one branch must be made
			// to both.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Animation anim = AlphaAnimations.create(0.0f, 1.0f, 200L, null);
					listView.startAnimation(anim);

					if (autoScroll) {
						LocalFileListAdapter.this.notifyDataSetChanged();
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ScrollPosition scrollPosition = scrollPositions.get(path);
								if (scrollPosition == null) {
									scrollPosition = new ScrollPosition();
									scrollPositions.put(path, new ScrollPosition());
								}
								listView.setSelectionFromTop(scrollPosition.first, scrollPosition.second);
								if (fileRepository.getRootPath().equals(path)) {
									parentButton.setVisibility(View.GONE);
								} else {
									parentButton.setVisibility(View.VISIBLE);
								}
							}
						}, 20);
					} else {
						if (fileRepository.getRootPath().equals(path)) {
							parentButton.setVisibility(View.GONE);
						} else {
							parentButton.setVisibility(View.VISIBLE);
						}
						notifyDataSetChanged();
					}

				}
			});
		}

	}

	public synchronized void selectAll() {
		// This only adds entries, so items that are already checked stay checked.
		for (FileItem entry : entries) {
			if (selectableTypes.get(entry.getType())) {
				checkedEntries.add(entry);
			}
		}
		notifyDataSetChanged();
		// Here the listener is called on the caller's thread, unlike in showDirectory, where it is
		// posted.
		if (selectionListener != null) selectionListener.onResult(checkedEntries);
	}
}
