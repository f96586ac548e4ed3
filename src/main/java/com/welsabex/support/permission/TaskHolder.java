/*
 * A single static slot: hold overwrites any earlier task, and execute empties the slot under the
 * lock, so each held task runs at most once.
 */
package com.welsabex.support.permission;

/** Holds one task to run later, once, from ServicePermissionActivity.InnerActivity. */
public class TaskHolder {
    private static Runnable task;

    public static synchronized void hold(Runnable runnable) {
        task = runnable;
    }

    public static void execute() {
        Runnable runnable;
        synchronized (TaskHolder.class) {
            runnable = task;
            task = null;
        }
        // Runs outside the lock, so a long task does not block hold on other threads.
        if (runnable != null) {
            runnable.run();
        }
    }
}
