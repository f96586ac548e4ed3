/*
 * Receives the full current selection on each change, not only the difference.
 */
package com.welsabex.support;

import java.util.Set;

/**
 * Hears the whole selection of a file list each time it changes.
 */
public interface SelectionListener {
	void onResult(Set<FileItem> set);
}
