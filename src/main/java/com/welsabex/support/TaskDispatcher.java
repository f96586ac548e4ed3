/*
 * A lazily created singleton TaskExecutor that forwards main-thread posting, disk-IO execution and
 * main-thread checks to a delegate, which starts as a TaskHolder. The two static Executor fields
 * adapt these calls to the plain Executor interface, and each looks up the singleton when execute
 * is called.
 */
package com.welsabex.support;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.concurrent.Executor;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public class TaskDispatcher extends TaskExecutor {
    @NonNull
    private static final Executor diskIoExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            TaskDispatcher.getInstance().executeOnDiskIO(command);
        }
    };
    @NonNull
    private TaskExecutor defaultExecutor = new TaskHolder();
    @NonNull
    private TaskExecutor delegate = this.defaultExecutor;
    @NonNull
    private static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            TaskDispatcher.getInstance().postToMainThread(command);
        }
    };
    private static volatile TaskDispatcher sInstance;

    private TaskDispatcher() {
    }

    @NonNull
    public static TaskDispatcher getInstance() {
        // Double-checked locking: because the field is volatile, the fast path sees a fully built
        // instance without taking the lock.
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (TaskDispatcher.class) {
            if (sInstance == null) {
                sInstance = new TaskDispatcher();
            }
        }
        return sInstance;
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        this.delegate.postToMainThread(runnable);
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        this.delegate.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return this.delegate.isMainThread();
    }
}
