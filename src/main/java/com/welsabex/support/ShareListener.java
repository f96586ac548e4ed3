package com.welsabex.support;

import java.util.List;

/** Lets the host app name the files a backup offers; without one, ShareUtils offers the app's settings files. */
public interface ShareListener {
    List<String> getBackupPaths();
}
