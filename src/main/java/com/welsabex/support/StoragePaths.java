package com.welsabex.support;

import com.pw.pccontrol.WpApplication;

public class StoragePaths {

	/**
	 * The folder downloads go to: the one last chosen in the download dialog, else
	 * PCController/download on external storage.
	 */
	public static String getDownloadPath() throws StorageUtils.StorageException {
		String path = StorageUtils.getExternalDir().getPath() + "/PCController/download";
		return WpApplication.getInstance().prefs.getString("download_path", path);
	}
}
