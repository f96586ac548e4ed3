/*
 * Runs background work on two lazily built pools, one that grows for IO and one single-thread
 * queue for ordered work, and sends task failures to CrashReporter. IO tasks are submitted
 * unwrapped, and afterExecute pulls their failures out of the future. Single-queue tasks are
 * wrapped, so throwables are caught inside run. Both pools are created with double-checked locking
 * on the class.
 */
package com.welsabex.support;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskManager {
    private static volatile ExecutorService ioExecutor = null;
    private static volatile ExecutorService singleExecutor = null;

    private TaskManager() {
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        NamedThreadFactory(String namePrefix) {
            SecurityManager s = System.getSecurityManager();
            this.group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // poolNumber is shared by all factories, so numbers follow creation order: if the IO
            // factory is made first its threads are TaskManagerIo-1-t-1, -t-2 and so on, and a
            // later single factory names its thread TaskManagerSingle-2-t-1.
            this.namePrefix = namePrefix + "-" + poolNumber.getAndIncrement() + "-t-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 requests no particular size; daemon status and priority inherited
            // from the calling thread are then reset, so pool threads are normal-priority and
            // non-daemon.
            Thread t = new Thread(this.group, r, this.namePrefix + this.threadNumber.getAndIncrement(), 0);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

    private static Runnable wrapWithErrorHandler(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    TaskManager.reportError(e);
                }
            }
        };
    }

    private static void initIoExecutor() {
        if (ioExecutor == null) {
            synchronized (TaskManager.class) {
                if (ioExecutor == null) {
                    // One core thread, no practical upper bound, and idle extra threads end after
                    // 60 s; a SynchronousQueue holds nothing, so each task goes to an idle thread
                    // or to a new one.
                    ioExecutor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue(), new NamedThreadFactory("TaskManagerIo")) {
                        @Override
                        protected void afterExecute(Runnable r, Throwable t) {
                            TaskManager.handleAfterExecute(r, t);
                            super.afterExecute(r, t);
                        }
                    };
                }
            }
        }
    }

    private static void initSingleExecutor() {
        if (singleExecutor == null) {
            synchronized (TaskManager.class) {
                if (singleExecutor == null) {
                    singleExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("TaskManagerSingle"));
                }
            }
        }
    }

    public static void executeIo(Runnable task) {
        initIoExecutor();
        if (ioExecutor != null) {
            // submit wraps the task in a FutureTask that captures any exception, and
            // handleAfterExecute recovers it from there.
            ioExecutor.submit(task);
        }
    }

    public static void handleAfterExecute(Runnable r, Throwable t) {
        Throwable exception = null;
        if (t != null) {
            exception = t;
        } else if (r instanceof FutureTask) {
            // Tasks passed to submit() keep their exception inside the future
            try {
                ((FutureTask) r).get();
            } catch (ExecutionException e) {
                // The future is already done when afterExecute runs, so get returns at once; a
                // cancelled task throws CancellationException, which falls into the empty catch
                // and reports nothing.
                exception = e;
            } catch (Exception e) {
            }
        }
        if (exception != null) {
            reportError(exception);
        }
    }

    private static void reportError(Throwable e) {
        if (e != null) {
            e.getMessage();
            CrashReporter.report(Thread.currentThread(), e, !BaseApplication.debug);
        }
    }

    public static void executeSingle(Runnable task) {
        initSingleExecutor();
        if (singleExecutor != null) {
            // The wrapper catches throwables inside run, so the future from submit completes
            // normally, and this pool has no afterExecute hook.
            singleExecutor.submit(wrapWithErrorHandler(task));
        }
    }
}
