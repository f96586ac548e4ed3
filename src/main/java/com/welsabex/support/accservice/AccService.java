/*
 * Publishes the running service in a static volatile field from connection until destroy, so other
 * code can fetch the active window's root node without holding a service reference. Every
 * accessibility event is passed straight on to AccTaskManager.
 */
package com.welsabex.support.accservice;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.welsabex.support.AccTaskManager;

/**
 * The app's accessibility service: it hands each event to AccTaskManager and lets the running task
 * read the active window.
 */
public class AccService extends AccessibilityService {
    private static volatile AccService instance;

    public static AccessibilityNodeInfo getRootWindow() {
        AccService service = instance;
        // Returns null when no service is connected, and also when getRootInActiveWindow itself
        // has no window.
        return service == null ? null : service.getRootInActiveWindow();
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccTaskManager.onAccessibilityEvent(event);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
