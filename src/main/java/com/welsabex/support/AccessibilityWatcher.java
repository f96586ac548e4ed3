package com.welsabex.support;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.welsabex.support.accservice.AccService;

import java.util.List;

/**
 * One task that drives another app through the accessibility service, run by AccTaskManager on its
 * own thread. start() performs the first action; then each window event and each tick lets
 * onWindow() look at the window and act, until it calls finish with a result or the task times out.
 */
public class AccessibilityWatcher {
    /** True once submitted to AccTaskManager, so a task runs once. */
    public boolean submitted;
    public TaskCallback listener;
    public boolean succeeded;
    /** The group this task belongs to, if any. */
    public GroupTask tag;
    public long timeoutMillis = 30000;
    private boolean done;
    private TaskCallback finishCallback;

    public boolean isDone() {
        return done;
    }

    /** Runs the first action; retryCallback takes its outcome, finishCallback the task's end. */
    public void start(TaskCallback retryCallback, TaskCallback finishCallback) {
        this.finishCallback = finishCallback;
        performAction(retryCallback);
    }

    /** The first action; the default has nothing to do and succeeds. */
    public void performAction(TaskCallback callback) {
        callback.onSuccess();
    }

    public void handleEvent(AccessibilityEvent event) {
        int type = event.getEventType();
        if (type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || type == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            processCurrentWindow();
        }
    }

    public void processCurrentWindow() {
        if (done) {
            return;
        }
        AccessibilityNodeInfo root = AccService.getRootWindow();
        if (root != null) {
            onWindow(root);
        }
    }

    /** Looks at the active window and acts; a task that has reached its goal calls succeed(). */
    protected void onWindow(AccessibilityNodeInfo root) {
        succeed();
    }

    protected void succeed() {
        if (finishCallback != null) {
            finishCallback.onSuccess();
        } else {
            finishSuccess();
        }
    }

    public synchronized void finishSuccess() {
        if (done) {
            return;
        }
        done = true;
        succeeded = true;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public synchronized void finishFailure() {
        if (done) {
            return;
        }
        done = true;
        if (listener != null) {
            listener.onFailure();
        }
    }

    /** Clicks the node with this text, or its nearest clickable parent; false when none is found. */
    protected static boolean clickText(AccessibilityNodeInfo root, String text) {
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
        for (AccessibilityNodeInfo node : nodes) {
            for (AccessibilityNodeInfo n = node; n != null; n = n.getParent()) {
                if (n.isClickable()) {
                    return n.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        }
        return false;
    }
}
