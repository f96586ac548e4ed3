/*
 * executeTask and executeTaskSync are the caller side, call is the provider side, and a reply
 * Bundle carries a success flag and the task's own Bundle between them. An unreachable provider,
 * an unknown name or a throwing task all leave the caller with a RemoteResult whose success was
 * not set true.
 */
package com.welsabex.support.multiprocess;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welsabex.utils.AppUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cross-process task bus. A task registers by name in the process that hosts
 * RemoteContentProvider (authority "&lt;package&gt;.remote"); any process runs it by name through
 * ContentResolver.call, which reaches call() below in the provider's process.
 */
public class RemoteTaskManager {
    private static final String KEY_SUCCESS = "remote_success";
    private static final String KEY_DATA = "remote_data";
    /**
     * Each process has its own copy of this static map, so call finds only tasks registered in the
     * provider's own process.
     */
    private static final Map<String, RemoteTask> tasks = new ConcurrentHashMap<>();

    public static void registerTask(RemoteTask task) {
        // A second task under the same name replaces the first.
        tasks.put(task.getName(), task);
    }

    /** Runs off the calling thread; the result reaches the callback, if any, on that worker thread. */
    public static void executeTask(final String name, @Nullable final Bundle data, @Nullable final RemoteCallback callback) {
        // One new thread per call, named after the task; nothing limits how many run at once.
        new Thread("remote-" + name) {
            @Override
            public void run() {
                RemoteResult result = executeTaskSync(name, data);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.start();
    }

    @NonNull
    public static RemoteResult executeTaskSync(String name, @Nullable Bundle data) {
        RemoteResult result = new RemoteResult();
        try {
            // Built from the package name on every call, so it matches the provider authority
            // "<package>.remote".
            Uri uri = Uri.parse("content://" + AppUtils.getPackageName() + ".remote");
            Bundle reply = AppUtils.getApplication().getContentResolver().call(uri, name, null, data);
            if (reply != null) {
                // A missing KEY_SUCCESS reads as false, so the empty reply that call returns for
                // an unknown name counts as failure with no data.
                result.success = reply.getBoolean(KEY_SUCCESS);
                result.bundle = reply.getBundle(KEY_DATA);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return result;
    }

    /** Runs in the provider's process: an unknown task name or a task that throws gives no success. */
    public static Bundle call(String method, @Nullable String arg, @Nullable Bundle extras) {
        Bundle reply = new Bundle();
        RemoteTask task = tasks.get(method);
        if (task == null) {
            // An unknown name returns an empty Bundle, which the caller reads as failure with no
            // data.
            return reply;
        }
        try {
            reply.putBundle(KEY_DATA, task.handle(extras));
            // The flag is set only after handle returns, so a task that throws leaves it absent
            // and the caller sees failure.
            reply.putBoolean(KEY_SUCCESS, true);
        } catch (Exception e) {
            e.getMessage();
        }
        return reply;
    }
}
