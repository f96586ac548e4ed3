/*
 * threadFactory gives every thread it makes the same name and daemon flag; daemon threads do not
 * keep the JVM running.
 */
package com.welsabex.support;

import java.util.concurrent.ThreadFactory;

/**
 * Threads of the HTTP dispatcher.
 */
final class HttpUtil {

    private HttpUtil() {
    }

    static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
