/*
 * Callback that receives a set of FileEntry values through onResult.
 */
package com.welsabex.support;

import java.util.Set;

public interface ResultCallback {
    void onResult(Set<FileEntry> selection);
}
