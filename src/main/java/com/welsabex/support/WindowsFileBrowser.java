/*
 * Adapts a connected PC's file listing to FileProvider. Paths are backslash-joined strings under
 * the pseudo-root, and listings come from FileServerClient over the given endpoint. Each error
 * callback shows a short toast through the activity. The path helpers work on the string alone, so
 * they never need the connection and never fail on a drive path such as "D:".
 */
package com.welsabex.support;

import android.app.Activity;
import android.widget.Toast;

import com.pw.pccontrol.R;

import java.util.List;

/**
 * Browses a Windows PC's drives and folders through its file command. "root" is the list of
 * drives; below it paths read "D:\docs\a".
 */
public class WindowsFileBrowser implements FileProvider {
	private final ConnectionEndpoint server;
	private final Activity activity;

	public WindowsFileBrowser(ConnectionEndpoint server, Activity activity) {
		this.server = server;
		this.activity = activity;
	}

	@Override
	public String getRootPath() {
		return "root";
	}

	@Override
	public String getSeparator() {
		return "\\";
	}

	/**
	 * "D:\docs\a" gives "D:\docs", "D:\docs" gives "D:", and a drive gives the root.
	 */
	@Override
	public String getParentPath(String path) {
		int end = path.lastIndexOf('\\');
		return end < 0 ? getRootPath() : path.substring(0, end);
	}

	@Override
	public int getDepth(String path) {
		if (getRootPath().equals(path)) {
			return 0;
		}
		// Each backslash-separated part counts as one level, so "D:\docs" splits into two parts
		// and has depth 2. The regex needs four backslashes in Java source to match one backslash.
		return path.split("\\\\").length;
	}

	@Override
	public List<FileEntry> listFiles(String path) throws FileRepositoryException, ErrorCodeException, AccessException, ConnectionException {
		return FileServerClient.listFiles(server, path, null);
	}

	@Override
	public void onListingError() {
		show(R.string.pc_list_error);
	}

	@Override
	public void onAccessDenied() {
		show(R.string.pc_version_error);
	}

	@Override
	public void onAuthRequired() {
		show(R.string.pc_password_error);
	}

	@Override
	public void onConnectionError() {
		show(R.string.pc_connection_error);
	}

	private void show(int message) {
		Toast.makeText(activity, activity.getString(message), Toast.LENGTH_SHORT).show();
	}
}
