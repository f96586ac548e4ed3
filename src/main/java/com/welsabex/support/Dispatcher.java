/*
 * Tracks in-flight network calls and caps asynchronous ones at 64 running in total and 5 per host.
 * Ready asynchronous calls wait in a deque; promoteCalls moves those within the limits into the
 * running set and starts them on a cached thread pool. finish removes a completed call, promotes
 * more, and runs the idle callback when nothing is left running. Synchronous calls are only
 * counted, never limited.
 */
package com.welsabex.support;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public final class Dispatcher {
    private int maxRequests = 64;
    private int maxRequestsPerHost = 5;
    @Nullable
    private Runnable idleCallback;
    @Nullable
    private ExecutorService executorService;
    private final Deque<Call.AsyncCall> readyAsyncCalls = new ArrayDeque();
    private final Deque<Call.AsyncCall> runningAsyncCalls = new ArrayDeque();
    private final Deque<Call> runningSyncCalls = new ArrayDeque();

    /**
     * Counts running asynchronous calls to the same host as call, leaving web socket calls out of
     * the count.
     */
    private int runningCallsForHost(Call.AsyncCall call) {
        int result = 0;
        Iterator iterator = this.runningAsyncCalls.iterator();

        while(iterator.hasNext()) {
            Call.AsyncCall c = (Call.AsyncCall)iterator.next();
            if (!c.request().forWebSocket && c.host().equals(call.host())) {
                ++result;
            }
        }

        return result;
    }

    /**
     * Throws if the call was not tracked, so a call finished twice fails loudly; the idle callback
     * is read under the lock but run outside it.
     */
    private <T> void finish(Deque<T> calls, T call) {
        Runnable idleCallback;
        synchronized(this) {
            if (!calls.remove(call)) {
                throw new AssertionError("Call wasn't in-flight!");
            }

            idleCallback = this.idleCallback;
        }

        boolean isRunning = this.promoteCalls();
        if (!isRunning && idleCallback != null) {
            idleCallback.run();
        }
    }

    /**
     * Selects calls under the lock but starts them only after releasing it, then reports whether
     * any call, sync or async, is running.
     */
    private boolean promoteCalls() {
        List<Call.AsyncCall> executableCalls = new ArrayList<>();
        boolean isRunning;
        int i;
        int size;
        synchronized(this) {
            Iterator iterator = this.readyAsyncCalls.iterator();

            while(true) {
                if (iterator.hasNext()) {
                    Call.AsyncCall call = (Call.AsyncCall)iterator.next();
                    if (this.runningAsyncCalls.size() < this.maxRequests) {
                        // A call whose host already has 5 running stays ready while the scan moves
                        // on. Example: with 5 calls to one host running, a ready call to that host
                        // waits and a ready call to another host starts.
                        if (this.runningCallsForHost(call) >= this.maxRequestsPerHost) {
                            continue;
                        }

                        iterator.remove();
                        executableCalls.add(call);
                        this.runningAsyncCalls.add(call);
                        continue;
                    }
                }

                isRunning = this.runningCallsCount() > 0;
                break;
            }
        }

        size = executableCalls.size();
        for(i = 0; i < size; ++i) {

            executableCalls.get(i).executeOn(this.executorService());
        }

        return isRunning;
    }

    void finishAsync(Call.AsyncCall call) {
        this.finish(this.runningAsyncCalls, call);
    }

    void finishSync(Call call) {
        this.finish(this.runningSyncCalls, call);
    }

    synchronized void enqueue(Call call) {
        this.runningSyncCalls.add(call);
    }

    public synchronized ExecutorService executorService() {
        if (this.executorService == null) {
            // No core threads, no thread limit and a SynchronousQueue, so each task gets an idle
            // thread or a new one; idle threads exit after 60 seconds.
            this.executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), HttpUtil.threadFactory("OkHttp Dispatcher", false));
        }

        return this.executorService;
    }

    public synchronized int runningCallsCount() {
        return this.runningAsyncCalls.size() + this.runningSyncCalls.size();
    }
}
