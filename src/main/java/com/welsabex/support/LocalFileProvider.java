/*
 * Lists the device's own file system for the browsing screens, rooted at "/" with "/" as
 * separator. listFiles turns each java.io.File in a folder into a FileEntry that carries name,
 * path, type 1 for folders or 2 for anything else, length and the formatted modification date. A
 * folder that cannot be listed becomes a FileRepositoryException. All four failure callbacks end
 * in onListingError, so denied access, authentication and connection errors show the same short
 * toast.
 */
package com.welsabex.support;

import android.content.Context;
import android.widget.Toast;

import com.pw.pccontrol.R;
import com.welsabex.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The phone's own folders, as the pickers browse them: folders are type 1, files type 2.
 */
class LocalFileProvider implements FileProvider {
	private final Context context;

	LocalFileProvider(Context context) {
		this.context = context;
	}

	@Override
	public String getRootPath() {
		return "/";
	}

	@Override
	public String getSeparator() {
		return "/";
	}

	@Override
	public String getParentPath(String path) {
		// File.getParent returns null for "/", so the root has no parent path.
		return new File(path).getParent();
	}

	@Override
	public int getDepth(String path) {
		// Depth counts separators through split: "/a/b" splits into "", "a" and "b", giving depth
		// 2. The root needs its own case because "/".split("/") yields an empty array and would
		// give -1.
		return getRootPath().equals(path) ? 0 : path.split("/").length - 1;
	}

	@Override
	public List<FileEntry> listFiles(String path) throws FileRepositoryException {
		File[] files = new File(path).listFiles();
		// File.listFiles returns null when the path is not a directory or cannot be read.
		if (files == null) {
			throw new FileRepositoryException();
		}
		List<FileEntry> entries = new ArrayList<>();
		for (File file : files) {
			FileEntry entry = new FileEntry();
			entry.setName(file.getName());
			entry.setPath(file.getPath());
			entry.setType(file.isDirectory() ? 1 : 2);
			entry.setLength(file.length());
			entry.setDate(DateUtils.format(new Date(file.lastModified())));
			entries.add(entry);
		}
		return entries;
	}

	@Override
	public void onListingError() {
		Toast.makeText(context, context.getString(R.string.sdcard_unavailable_error), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAccessDenied() {
		onListingError();
	}

	@Override
	public void onAuthRequired() {
		onListingError();
	}

	@Override
	public void onConnectionError() {
		onListingError();
	}
}
