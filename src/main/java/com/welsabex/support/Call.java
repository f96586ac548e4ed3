/*
 * Wraps a Request for running. The nested AsyncCall is a NamedRunnable whose name is built from
 * the request URL, and it hands itself to an executor.
 */
package com.welsabex.support;

import java.util.concurrent.ExecutorService;

/**
 * A request to be run.
 */
public class Call {

    private final Request request;

    public Call(Request request) {
        this.request = request;
    }

    public Request request() {
        return request;
    }

    /**
     * A call run on the dispatcher's executor; doWork does the call's work.
     */
    public abstract static class AsyncCall extends NamedRunnable {

        private final Request request;

        protected AsyncCall(Request request) {
            super("Call %s", request.url);
            this.request = request;
        }

        Request request() {
            return request;
        }

        String host() {
            return request.host();
        }

        void executeOn(ExecutorService executorService) {
            // The executor decides when and on which thread run is called. Any rejection it throws
            // reaches the caller.
            executorService.execute(this);
        }
    }
}
