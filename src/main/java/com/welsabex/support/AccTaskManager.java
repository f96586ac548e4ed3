/*
 * Runs queued accessibility tasks one at a time on a single background HandlerThread. submit
 * queues a task, or each child of a group, and runNext starts the head of the queue once no
 * unfinished task is current. While a task is current, each incoming accessibility event is copied
 * and handed to it, and it re-reads the current window every 300 ms. A timeout forces failure
 * after its timeoutMillis. The completion callbacks call finishCurrentTask, which clears a
 * finished task and checks the queue again.
 */
package com.welsabex.support;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class AccTaskManager {
    /**
     * Read by onAccessibilityEvent on the caller's thread while runNext sets it on the handler
     * thread, hence volatile; null means no task is current.
     */
    private static volatile AccessibilityWatcher currentTask;
    private static long lastStartTime;
    private static LinkedBlockingQueue<AccessibilityWatcher> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Ticks, events, timeouts and queue steps are all posted here, so they run one after another
     * on one thread.
     */
    private final static Handler handler;

    static {
        HandlerThread handlerThread = new SafeHandlerThread("AccTaskManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Polls the window 300 ms after start and every 300 ms after that, reposting the same Runnable
     * until isDone reports true.
     */
    private static void scheduleTick(final AccessibilityWatcher task) {
        if (task == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (task.isDone()) {
                    return;
                }
                task.processCurrentWindow();
                handler.postDelayed(this, 300);
            }
        }, 300);
    }

    public static void onAccessibilityEvent(AccessibilityEvent event) {
        final AccessibilityWatcher task = currentTask;
        if (task == null) {
            return;
        }
        // The copy is taken before posting because the handler runs later; it is recycled once
        // handleEvent returns or throws.
        final AccessibilityEvent copy = AccessibilityEvent.obtain(event);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.handleEvent(copy);
                } finally {
                    copy.recycle();
                }
            }
        });
    }

    private static void finishCurrentTask() {
        // Only a finished task is cleared; if it failed and has a tag, the tag's children still
        // waiting in the queue are removed, so they never start.
        if (currentTask != null && currentTask.isDone()) {
            long costTime = System.currentTimeMillis() - lastStartTime;
            if (!currentTask.succeeded && currentTask.tag != null) {
                taskQueue.removeAll(currentTask.tag.children);
            }
            currentTask = null;
        }
        // Called even when nothing was cleared, so the queue is always checked again.
        runNext();
    }

    /**
     * Posted when the task starts and never cancelled, so it fires after timeoutMillis whether or
     * not the task already finished.
     */
    private static void scheduleTimeout(final AccessibilityWatcher task) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.isDone();
                task.finishFailure();
                finishCurrentTask();
            }
        }, task.timeoutMillis);
    }

    private static void runNext() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A current unfinished task blocks the queue; its finish or its timeout calls
                // runNext again.
                if (currentTask != null && !currentTask.isDone()) {
                    return;
                }
                final AccessibilityWatcher task = taskQueue.poll();
                if (task == null) {
                    return;
                }
                if (task.isDone()) {
                    // 迭代处理，避免开新的栈帧
                    runNext();
                    return;
                }
                currentTask = task;
                lastStartTime = System.currentTimeMillis();

                // The first failure retries performAction after 200 ms with this same callback,
                // and a second failure ends the task as failed; success only triggers another
                // window pass instead of finishing.
                final TaskCallback retryCallback = new TaskCallback() {
                    boolean first = true;

                    @Override
                    public void onFailure() {
                        if (first) {
                            first = false;
                            final TaskCallback self = this;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    task.performAction(self);
                                }
                            }, 200);
                        } else {
                            task.finishFailure();
                            finishCurrentTask();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        task.processCurrentWindow();
                    }
                };

                // Ends the task with the matching result and moves the queue on.
                TaskCallback finishCallback = new TaskCallback() {
                    @Override
                    public void onFailure() {
                        task.finishFailure();
                        finishCurrentTask();
                    }

                    @Override
                    public void onSuccess() {
                        task.finishSuccess();
                        finishCurrentTask();
                    }
                };

                // The timeout is armed before start so it also bounds start itself; window ticks
                // begin after start.
                scheduleTimeout(task);
                task.start(retryCallback, finishCallback);
                scheduleTick(task);
            }
        });
    }

    /**
     * submitted marks a task as already queued, so resubmitting it is ignored. A group's
     * children are queued one by one. The group fails when any child fails and succeeds when its
     * last child succeeds. If a child cannot be queued, the group fails and its queued children
     * are removed.
     */
    public synchronized static void submit(AccessibilityWatcher task, TaskCallback callback) {
        if (task == null) {
            return;
        }
        if (task.submitted) {
            return;
        }
        task.listener = callback;
        task.submitted = true;
        if (task instanceof GroupTask) {
            final GroupTask group = (GroupTask) task;
            // The group itself is never queued, only its children. Example: with children A, B, C
            // queued in order, A and B succeeding do nothing, C succeeding finishes the group, and
            // any child failing fails it.
            for (final AccessibilityWatcher child : group.children) {
                child.submitted = true;
                child.listener = new TaskCallback() {
                    @Override
                    public void onFailure() {
                        group.finishFailure();
                    }

                    @Override
                    public void onSuccess() {
                        List list = group.children;
                        if (child != list.get(list.size() - 1)) {
                            return;
                        }
                        group.finishSuccess();
                    }
                };
                // On this default LinkedBlockingQueue, offer returns false only once
                // Integer.MAX_VALUE entries are queued.
                if (!taskQueue.offer(child)) {
                    group.finishFailure();
                    taskQueue.removeAll(group.children);
                    return;
                }
            }
        } else {
            if (!taskQueue.offer(task)) {
                task.finishFailure();
                return;
            }
        }
        // Posts a queue step, which does nothing while an unfinished task is current.
        runNext();
    }
}
