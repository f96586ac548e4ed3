/*
 * Treats a null or empty path as one that must not be listed.
 */
package com.welsabex.support;

public class PathUtils {

	/**
	 * A path with nothing in it names no folder to list.
	 */
	public static boolean isBlocked(String path) {
		return path == null || path.length() == 0;
	}
}
