/*
 * Receives the RemoteResult passed back for a RemoteTask.execute call.
 */
package com.welsabex.support.multiprocess;

public interface RemoteCallback {

	void onResult(RemoteResult result);

}
