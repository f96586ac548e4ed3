/*
 * Deletion that counts a file that is already missing as success.
 */
package com.welsabex.support;

import java.io.File;

public class FileChecks {

	/**
	 * Deletes a file. Returns whether it is gone.
	 */
	public static boolean deleteFile(File file) {
		return !file.exists() || file.delete();
	}
}
