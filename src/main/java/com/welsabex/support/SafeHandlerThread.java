/*
 * Keeps a HandlerThread's message loop running when a message throws. The first getLooper call
 * posts a task onto the thread's own looper, and that task re-enters Looper.loop, reports each
 * Exception and loops again instead of letting the Exception escape.
 */
package com.welsabex.support;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SafeHandlerThread extends HandlerThread {
    
    private boolean started;

    public SafeHandlerThread(String name) {
        super(name);
    }

    public SafeHandlerThread(String name, int priority) {
        super(name, priority);
    }

    private void reportException(Exception e) {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("SafeHandlerThread", "catch");
        ErrorReporter.report(this, e, true, extra);
    }

    /**
     * Try not to die.
     */
    private void loopSafely() {
        // Set before the Handler is built because new Handler(getLooper()) calls back into this
        // method, and the flag makes that nested call and every later getLooper call return at
        // once.
        if (started) {
            return;
        } else {
            started = true;
        }
        final Handler handler = new Handler(getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (;;) {
                    try {
                        Looper.loop();
                    } catch (Exception e) {
                        reportException(e);
                        continue;
                    } catch (Throwable throwable) {
                        // oops, let it die;
                    }
                    break;
                }
            }
        });
    }

    @Override
    public Looper getLooper() {
        Looper looper = super.getLooper();
        loopSafely();
        return looper;
    }

}
