/*
 * Shows one folder's entries from a FileRepository in a ListView, with type filters, checkbox
 * selection, four sort orders and a depth-limited cache of listings. loadDirectory either reuses a
 * cached list or lists the folder on a worker thread. A fresh listing is filtered by enabled type,
 * hidden names and empty type-3 entries, then posted to the UI thread, where items is replaced,
 * cached and handed to refreshList. refreshList sorts the items, redraws, and saves and restores
 * scroll positions per path. Every selection change reports the live set to the SelectionListener.
 */
package com.welsabex.support;

import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Adapter for one directory listing at a time. It keeps a listing cache and a saved scroll
 * position per path, and a selection set that is not cleared when the directory changes.
 */
public class PcFileListAdapter extends BaseAdapter {

	/**
	 * The largest depth distance a cached listing may have from the most recently stored path
	 * before updateItemCache drops it.
	 */
	private int cacheRange = 5;
	private boolean descending = false;
	private boolean cacheEnabled = true;
	private boolean showHidden = false;
	private boolean showCheckboxes = false;
	/**
	 * Set while a worker-thread load runs. loadDirectory ignores new requests until the finally
	 * block clears it.
	 */
	private boolean loading = false;

	private Context context;
	private Handler handler;
	private FileRepository provider;
	private SelectionListener listener;
	private ListView listView;

	private String currentPath;

	private List<FileEntry> items = new ArrayList<>();
	/**
	 * Listings by path. With caching on, the stored list is the same object as items, so sorting
	 * items also reorders that cache entry.
	 */
	private Map<String,List<FileEntry>> itemCache = new HashMap<>();
	/**
	 * Keeps entries across folder changes. getView checks it to set each row's checkbox and
	 * background.
	 */
	private Set<FileItem> selectedItems = new HashSet<>();
	/**
	 * The first visible index and top offset saved for each path. refreshList fills it when
	 * leaving a path and reads it back after an animated refresh.
	 */
	private Map<String,IntPair> scrollPositions = new HashMap<>();

	/**
	 * Types whose entries survive filtering in loadDirectory and setItems. SparseBooleanArray.get
	 * defaults to false, so a type never set here is filtered out.
	 */
	private SparseBooleanArray enabledTypes = new SparseBooleanArray();
	/**
	 * Types that may show a checkbox and be selected. Unset types default to false, so nothing is
	 * selectable until setTypeVisible is called.
	 */
	private SparseBooleanArray visibleTypes = new SparseBooleanArray();

	private Comparator<FileEntry> comparator;

	public PcFileListAdapter(ListView listView, FileRepository provider, boolean cacheEnabled) {
		// This works because instance field initializers, including nameComparator near the end of
		// the class, run before the constructor body. Name order is the default until a sortBy
		// method changes it.
		this.comparator = nameComparator;
		this.provider = provider;
		this.context = listView.getContext();
		this.cacheEnabled = cacheEnabled;
		this.listView = listView;
		// A no-argument Handler binds to the looper of the thread that builds it, so the adapter
		// must be created on the UI thread for the posted view updates to run there.
		this.handler = new Handler();
	}

	 /**
	  * Stores the listing, then keeps only paths whose depth is within cacheRange of this one. For
	  * example, with range 5 and a path at depth 7, depths 2 to 12 survive.
	  */
	 private void updateItemCache(String path, List<FileEntry> list) {
		if (cacheEnabled) {
			itemCache.put(path, list);
			// Distances use the provider's own depth count, so the range is measured in path
			// levels.
			int depth = provider.getDepth(path);

			Map<String,List<FileEntry>> ncache = new HashMap<>();

			for (Map.Entry<String,List<FileEntry>> e : itemCache.entrySet()) {
				int diff = Math.abs(provider.getDepth(e.getKey()) - depth);
				// Entries farther than cacheRange levels away, in either direction, are dropped.
				// The path just stored always stays, because its distance is 0.
				if (diff <= cacheRange) ncache.put(e.getKey(), e.getValue());
			}

			// The root entry, once cached, is put back after pruning, so it survives any depth
			// distance.
			if (itemCache.containsKey(provider.getRootPath())) ncache.put(provider.getRootPath(), itemCache.get(provider.getRootPath()));

			itemCache.clear();
			itemCache = ncache;
		}
	}


	private String getString(int resId, Object ... format) {return context.getString(resId, format);}


	/**
	 * Each path keeps one mutable pair: the first visible index and that row's top offset in
	 * pixels.
	 */
	private void saveScrollPosition(String path, int index, int offset) {
		IntPair pos = scrollPositions.get(path);

		if (pos == null) {
			pos = new IntPair();
			scrollPositions.put(path, pos);
		}

		pos.first = index;
		pos.second = offset;
	}


	/**
	 * Every row reports id 0, so row ids carry no meaning.
	 */
	@Override public long getItemId(int pos) {return 0;}


	@Override public synchronized int getCount() {return items.size();}


	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// Rows are recycled through convertView, so every piece of bound state below is set again
		// on each call: listener, checked state, background, visibility and texts.
		if (convertView == null) convertView = View.inflate(context, R.layout.file_list_item2, null);

		ImageView icon = convertView.findViewById(R.id.fileicon);
		final TextView nameView = convertView.findViewById(R.id.filename);
		final TextView detailView = convertView.findViewById(R.id.filedetail);

		final FileEntry entry;

		// A position outside items yields a fresh unbound row instead of throwing.
		try {entry = items.get(pos);} catch (Exception e) {
			View.inflate(context, R.layout.file_list_item2, null);

			return View.inflate(context, R.layout.file_list_item2, null);
		}

		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

		//注意要先关掉监听，否则复用后，状态切换时，将会触发监听事件，导致bug
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(selectedItems.contains(entry));
		// The tag carries the row view, so the listener recolors the row whose checkbox fired.
		checkBox.setTag(convertView);
		//注意下面这行在checkBox.setChecked(selectedItems.contains(entry));之后，否则监听事件将会在程序运行
		//时被立即调用，导致用户点开多选模式时，将当前item也加入到输出列表中。
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(final CompoundButton checkBox, boolean isChecked) {
					// The entry captured here is this bind's entry. The listener is replaced on
					// every bind, so a recycled checkbox only changes its current entry.
					if (isChecked) selectedItems.add(entry);
					else selectedItems.remove(entry);
					if (isChecked) ((View) checkBox.getTag()).setBackgroundResource(R.drawable.selected_item_background);
					else ((View) checkBox.getTag()).setBackgroundResource(R.drawable.unselected_item_background);

					// The listener receives the selection field itself, not a copy.
					if (listener != null) listener.onResult(selectedItems);
					
				}
		});

		// The background follows the checked state set above, because a recycled row may still
		// carry another row's colour.
		if (checkBox.isChecked()) convertView.setBackgroundResource(R.drawable.selected_item_background);
		else convertView.setBackgroundResource(R.drawable.unselected_item_background);

		nameView.setText(entry.getName());

		// The checkbox shows only in checkbox mode and for types marked visible. INVISIBLE keeps
		// its space, so the text does not shift between rows.
		if (visibleTypes.get(entry.getType()) && showCheckboxes) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.INVISIBLE);
		}

		// type 4 is the link to the parent directory
		if (entry.getType() == 4) {
			nameView.setText(getString(R.string.back_link));
			detailView.setText(getString(R.string.parent));
		} else if (entry.getType() == 1) {
			// Type 1 rows show only the size text. Type 2 rows add the date after three spaces.
			detailView.setText(entry.getSizeText());
		} else if (entry.getType() == 2) {
			detailView.setText(entry.getSizeText() + "   " + entry.getDateText());
		} else if (entry.getType() == 3) {
			// Type 3 rows show file and folder counts through the string resource's format. Any
			// other type leaves the recycled detail text unchanged.
			detailView.setText(getString(R.string.folder_file_count, entry.getFileCount(), entry.getFolderCount()));
		}

		LocalFileListAdapter.applyIcon(icon, entry);

		return convertView;
	}
	
	

	/**
	 * The cached branch updates the list synchronously. Otherwise the listing loads on a worker
	 * thread.
	 */
	public synchronized void loadDirectory(final String path, final boolean useCache, final boolean animateUpdate, final Runnable callback) {
		// A call made while another load runs is dropped, and its callback never runs.
		if (loading) return;

		// A null or empty path loads nothing, but the callback still runs.
		if (PathUtils.isBlocked(path)) {
			if (callback != null) handler.post(callback);
			return;
		}

		if (useCache) {
			// A cache miss falls through to a fresh load below.
			List<FileEntry> citems = itemCache.get(path);

			if (citems != null) {
				this.items = citems;
				refreshList(path, animateUpdate);

				if (callback != null) handler.post(callback);

				return;
			}
		} else {
			// Without the cache, every key containing this path is discarded before the reload, so
			// a forced reload also forgets subfolder listings.
			Map<String,List<FileEntry>> ncache = new HashMap<>();

			for (Map.Entry<String,List<FileEntry>> e : itemCache.entrySet()) {
				// Keys match by substring, so for path /a both /a/b and /ab are dropped.
				if (!e.getKey().contains(path)) ncache.put(e.getKey(), e.getValue());
			}

			itemCache.clear();
			itemCache = ncache;
		}

		// The flag is set under the adapter lock before the thread starts, so the next
		// synchronized call sees it.
		loading = true;

		// A plain thread runs each load. The loading flag keeps this to one at a time.
		new Thread(){
			@Override
			public void run() {
				List<FileEntry> actualItems = new ArrayList<>();

				// Every non-root listing starts with a synthetic type-4 parent entry. It stays
				// only if type 4 is enabled.
				if (!provider.getRootPath().equals(path)) {
					FileEntry parent = new FileEntry();
					parent.setType(4);
					// The parent entry carries only a type and the parent path, for example "/a"
					// when listing "/a/b".
					parent.setPath(provider.getParentPath(path));

					actualItems.add(parent);
				}

				try {
					// A failure here skips posting new items, so the list keeps its previous
					// contents.
					actualItems.addAll(provider.listFiles(path));

					final List<FileEntry> tmpItems = new ArrayList<FileEntry>();

					for (FileEntry entry : actualItems) {
						// A disabled type is dropped first, including the synthetic parent entry
						// when type 4 is off.
						if (!enabledTypes.get(entry.getType())) continue;
						// "" + name turns a null name into "null", so the hidden-name test cannot
						// throw.
						if (!showHidden && ("" + entry.getName()).startsWith(".")) continue;
						// Type 3 entries with size 0 are left out, and setItems applies the same
						// rule.
						if (entry.getType() == 3 && entry.getSize() == 0) continue;

						tmpItems.add(entry);
					}

					// items is replaced and sorted on the UI thread, where the ListView reads it;
					// the callback posted below runs after it.
					handler.post(new Runnable(){
							@Override
							public void run() {
								items = tmpItems;
								updateItemCache(path, items);

								refreshList(path, animateUpdate);
							}
					});
				} catch (final FileRepository.FileRepositoryException e) {
					// Each repository failure maps to one provider hook, posted so that it runs on
					// the UI thread.
					handler.post(new Runnable(){
							@Override
							public void run() {
								provider.onListingError();
							}
					});

					return;
				} catch (final ErrorCodeException e) {
					handler.post(new Runnable(){
							@Override
							public void run() {
								provider.onAccessDenied();
							}
					});

					return;
				} catch (final AccessException e) {
					handler.post(new Runnable(){
							@Override
							public void run() {
								provider.onAuthRequired();
							}
					});

					return;
				} catch (final ConnectionException e) {
					handler.post(new Runnable(){
							@Override
							public void run() {
								provider.onConnectionError();
							}
					});

					return;
				} finally {
					// Cleared on success and failure alike, so one failed load does not block
					// later ones.
					loading = false;

					// On failure the callback still runs, after the provider's error hook, because
					// it is posted later to the same Handler.
					if (callback != null) handler.post(callback);
				}
			}
		}.start();
	}


	public synchronized void sortByTime(boolean des) {
		// descending is read by every comparator, so it applies to whichever comparator is set
		// last.
		this.descending = des;
		this.comparator = timeComparator;

		// The new order is applied by refreshList on the current path, which also saves and then
		// restores the scroll position there.
		refreshList(currentPath, true);
	}



	/**
	 * This empties the set for all folders, not just the one shown, and reports the empty set.
	 */
	public synchronized void clearSelection() {
		selectedItems.clear();
		notifyDataSetChanged();

		if (listener != null) listener.onResult(selectedItems);
	}


	/**
	 * Turning caching off also drops every stored listing, so isCached returns false until caching
	 * is on again.
	 */
	public void setCacheEnabled(boolean e) {
		this.cacheEnabled = e;
		if (!e) itemCache.clear();
	}


	public boolean isCached(String path) {return itemCache.containsKey(path);}


	/**
	 * The outgoing path's scroll position is saved before currentPath changes. Saving it
	 * afterwards would file the old position under the new path.
	 */
	public synchronized void refreshList(final String path, final boolean animate) {
		int top = 0;
		// The top of the first visible child gives the pixel offset. An empty ListView saves
		// offset 0.
		ViewGroup child = (ViewGroup) this.listView.getChildAt(0);
		if (child != null) top = child.getTop();
		// On the first refresh currentPath is still null, so that position goes under the null
		// key, which a HashMap accepts.
		saveScrollPosition(currentPath, this.listView.getFirstVisiblePosition(), top);

		currentPath = path;

		// The sort is in place. With caching on, items is the same list stored in the cache, so
		// the cached order changes too.
		Collections.sort(items, comparator);

		// This branch only decides whether the view work is posted. The items were already sorted
		// on the calling thread.
		if (WpApplication.isMainThread()) {
			// Every refresh fades the list in from fully transparent over 200 ms.
			listView.startAnimation(AlphaAnimations.create(0, 1, 200, null));

			if (animate) {
				notifyDataSetChanged();

				// The scroll position is restored 10 ms later so the ListView has taken the new
				// data. Only the animated path restores it.
				handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							IntPair pos = scrollPositions.get(path);

							if (pos == null) {
								pos = new IntPair();
								scrollPositions.put(path, new IntPair());
							}

							// setSelectionFromTop puts the saved row back at its saved pixel
							// offset from the top.
							listView.setSelectionFromTop(pos.first, pos.second);
						}
				}, 10);
			} else {
				// A non-animated refresh, which setItems uses, keeps whatever scroll the ListView
				// already has.
				notifyDataSetChanged();
			}
		} else {
			// Off the UI thread, the same view updates are posted to the Handler instead.
			handler.post(new Runnable(){
					@Override
					public void run() {
						listView.startAnimation(AlphaAnimations.create(0, 1, 200, null));

						if (animate) {
							notifyDataSetChanged();

							handler.postDelayed(new Runnable(){
									@Override
									public void run() {
										IntPair pos = scrollPositions.get(path);

										if (pos == null) {
											pos = new IntPair();
											scrollPositions.put(path, new IntPair());
										}

										listView.setSelectionFromTop(pos.first, pos.second);
									}
							}, 10);
						} else {
							notifyDataSetChanged();
						}
					}
			});
		}
	}



	/**
	 * Types not marked visible cannot be selected.
	 */
	public synchronized void setItemSelected(int pos, boolean selected) {
		// Throws for a position outside items, so the caller must pass a row index from the
		// current listing.
		FileEntry entry = items.get(pos);
		if (!visibleTypes.get(entry.getType())) return;
		if (selected) selectedItems.add(entry);
		else selectedItems.remove(entry);

		// The redraw updates every visible checkbox, and the listener then gets the whole live
		// set.
		this.notifyDataSetChanged();

		if (listener != null) listener.onResult(selectedItems);
	}


	public synchronized void sortByType(boolean des) {
		this.descending = des;
		this.comparator = typeComparator;

		refreshList(currentPath, true);
	}


	/**
	 * This only adds entries. Selections made in other directories stay in the set.
	 */
	public synchronized void selectAll() {
		for (FileEntry entry : items) {
			if (visibleTypes.get(entry.getType())) selectedItems.add(entry);
		}

		this.notifyDataSetChanged();

		if (listener != null) listener.onResult(selectedItems);
	}



	/**
	 * This only changes visibility, and the selection stays as it is while checkboxes are hidden.
	 */
	public void setCheckboxVisible(boolean shown) {
		this.showCheckboxes = shown;
		this.notifyDataSetChanged();
	}


	public synchronized void sortByName(boolean des) {
		this.descending = des;
		this.comparator = nameComparator;

		refreshList(currentPath, true);
	}


	/**
	 * Unlike a load, this adds no parent entry, keeps hidden names, and does not restore the
	 * scroll position.
	 */
	public synchronized void setItems(List<FileEntry> listing, String currentPath) {
		List<FileEntry> tmpItems = new ArrayList<FileEntry>();

		for (FileEntry entry : listing) {
			if (entry.getType() == 3 && entry.getSize() == 0) continue;
			if (!enabledTypes.get(entry.getType())) continue;

			tmpItems.add(entry);
		}

		this.items = tmpItems;
		// The listing is cached under the given path just as a load would cache it, so a later
		// cached load shows it.
		updateItemCache(currentPath, tmpItems);

		refreshList(currentPath, false);
	}


	/**
	 * Takes effect at the next redraw. Nothing is refreshed here.
	 */
	public void setTypeVisible(int type, boolean visible) {visibleTypes.put(type, visible);}


	public synchronized void sortByDetail(boolean des) {
		this.descending = des;
		this.comparator = detailComparator;

		refreshList(currentPath, true);
	}
	 

	/**
	 * Follows the same rules as setItemSelected, but flips the entry's current state.
	 */
	public synchronized void toggleSelection(int pos) {
		FileEntry entry = items.get(pos);
		if (!visibleTypes.get(entry.getType())) return;
		if (selectedItems.contains(entry)) selectedItems.remove(entry);
		else selectedItems.add(entry);

		this.notifyDataSetChanged();

		if (listener != null) listener.onResult(selectedItems);
	}



	public synchronized String getCurrentPath() {return currentPath;}


	/**
	 * Throws for a position outside items, like the selection methods.
	 */
	@Override public synchronized FileEntry getItem(int pos) {return items.get(pos);}


	/**
	 * This is the live set, so later selection changes show through it.
	 */
	public Set<FileItem> getSelectedItems() {return selectedItems;}


	/**
	 * Applies only to listings loaded or set afterwards. The current items are not filtered again.
	 */
	public void setTypeEnabled(int type, boolean enabled) {enabledTypes.put(type, enabled);} 


	public void setSelectionListener(SelectionListener l) {this.listener = l;}



	/**
	 * The type-4 checks return before the negation, so the parent entry stays first in both
	 * directions.
	 */
	private Comparator<FileEntry> nameComparator = new Comparator<FileEntry>(){
		@Override public int compare(FileEntry e1, FileEntry e2) {
			if (e1.getType() == 4 && e2.getType() != 4) return -1;
			if (e1.getType() != 4 && e2.getType() == 4) return 1;

			// Names compare without regard to case, and a null name compares as the text "null".
			// For example, "b" sorts after "A" in ascending order.
			int res = ("" + e1.getName()).compareToIgnoreCase("" + e2.getName());

			return (descending ? (-1 * res) : res);
		}
	};



	private Comparator<FileEntry> typeComparator = new Comparator<FileEntry>(){
		public int compare(FileEntry e1, FileEntry e2) {
			if (e1.getType() == 4 && e2.getType() != 4) return -1;
			if (e1.getType() != 4 && e2.getType() == 4) return 1;

			// Ordering is by type number, then extension, then name, all ignoring case.
			int res = e1.getType() - e2.getType();
			// Within one type, "z.doc" comes before "a.txt", which comes before "b.TXT", because
			// the extension decides before the name.
			if (res == 0) res = FileUtils.getExtension("" + e1.getName()).compareToIgnoreCase("" + FileUtils.getExtension(e2.getName()));
			if (res == 0) res = ("" + e1.getName()).compareToIgnoreCase("" + e2.getName());

			return (descending ? (-1 * res) : res);
		}
	};



	private Comparator<FileEntry> timeComparator = new Comparator<FileEntry>(){
		public int compare(FileEntry e1, FileEntry e2) {
			if (e1.getType() == 4 && e2.getType() != 4) return -1;
			if (e1.getType() != 4 && e2.getType() == 4) return 1;

			// Types are grouped first, so in ascending order every type 1 entry precedes every
			// type 2 entry whatever their dates. Descending order reverses the grouping too.
			int res = e1.getType() - e2.getType();

			if (res == 0) {
				// Only the sign is used. Returning the long difference cast to int could overflow
				// and flip the order.
				if (e1.getLastModified() - e2.getLastModified() > 0) res = 1;
				else if (e1.getLastModified() - e2.getLastModified() < 0) res = -1;
				else res = ("" + e1.getName()).compareToIgnoreCase("" + e2.getName());
			}

			return (descending ? (-1 * res) : res);
		}
	};



	private Comparator<FileEntry> detailComparator = new Comparator<FileEntry>(){
		@Override
		public int compare(FileEntry e1, FileEntry e2) {
			if (e1.getType() == 4 && e2.getType() != 4) return -1;
			if (e1.getType() != 4 && e2.getType() == 4) return 1;

			// Files compare by byte count, smallest first by default; types are grouped as in the
			// time order, since a folder's length is its number of entries.
			int res = e1.getType() - e2.getType();
			// Long.compare gives only the sign, so large sizes cannot overflow the int result.
			if (res == 0) res = Long.compare(e1.getSize(), e2.getSize());
			if (res == 0) res = ("" + e1.getName()).compareToIgnoreCase("" + e2.getName());

			return (descending ? (-1 * res) : res);
		}
	};

}
