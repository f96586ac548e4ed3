/*
 * For a sync request the task runs on the calling thread before this returns, whatever handler or
 * executor is passed; the executor may be null when a handler is given.
 */
package com.welsabex.support;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Runs a display task: at once for a synchronous request, else on the handler's thread, or on
 * the executor when there is no handler.
 */
final class ImageDisplayer {

    private ImageDisplayer() {
    }

    static void runDisplayTask(Runnable task, Executor executor, Handler handler, ImageLoadingInfo info) {
        if (info.sync) {
            task.run();
        } else if (handler == null) {
            executor.execute(task);
        } else {
            handler.post(task);
        }
    }
}
