/*
 * Implementations supply the path rules (root, separator, parent, depth) so that a list can
 * navigate without knowing the storage. listFiles may fail with one of four checked exceptions,
 * and four callbacks let implementations react to failures.
 */
package com.welsabex.support;

import java.util.List;

/**
 * A tree of folders that a file list browses: where it starts, how to go up, what a folder holds,
 * and what to show when a listing fails.
 */
public interface FileRepository {

	String getRootPath();

	String getSeparator();

	String getParentPath(String path);

	/**
	 * The number of steps from the root to the path; the root is 0.
	 */
	int getDepth(String path);

	List<FileEntry> listFiles(String path) throws FileRepositoryException, ErrorCodeException, AccessException, ConnectionException;

	void onListingError();

	void onAccessDenied();

	void onAuthRequired();

	void onConnectionError();

	/**
	 * The folder could not be listed.
	 */
	class FileRepositoryException extends Exception {
	}
}
