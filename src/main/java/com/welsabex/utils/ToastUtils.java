/*
 * On Android 7.x only, replaces the Handler inside a Toast's TN object with a SafeToastHandler
 * that forwards to the original handler's logic and drops exceptions thrown while dispatching. The
 * reflective Field lookups are done in the static initializer and repeated by replaceHandler while
 * they are still missing. fixToast has to be called on each Toast that should be protected.
 */
package com.welsabex.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * 在Android 7.x上替换Toast内部的Handler，吞掉消息分发时的异常
 */
public final class ToastUtils {

    /**
     * Both fields stay null if reflection fails; replaceHandler then throws on the get, catches it
     * and returns false.
     */
    private static Field toastTnField;
    private static Field toastHandlerField;

    static {
        if (needsToastFix()) {
            initReflectionFields();
        }
    }

    private static void initReflectionFields() {
        if (toastTnField != null) {
            return;
        }
        try {
            toastTnField = Toast.class.getDeclaredField("mTN");
            toastTnField.setAccessible(true);
            Field toastTnTypeHandlerField = toastTnField.getType().getDeclaredField("mHandler");
            toastHandlerField = toastTnTypeHandlerField;
            toastTnTypeHandlerField.setAccessible(true);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * True only for API 24 and 25 (N and N_MR1).
     */
    private static boolean needsToastFix() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public static void fixToast(Toast toast) {
        if (!needsToastFix()) {
            return;
        }
        replaceHandler(toast);
    }

    private static boolean replaceHandler(Toast toast) {
        initReflectionFields();
        try {
            Object tn = toastTnField.get(toast);
            Handler origin = (Handler) toastHandlerField.get(tn);
            // The new handler binds to the calling thread's Looper, so the toast's messages then
            // run there; on a thread without a Looper the constructor throws and false is
            // returned.
            toastHandlerField.set(tn, new SafeToastHandler(origin));
            return true;
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    public static class SafeToastHandler extends Handler {
        private Handler target;

        SafeToastHandler(Handler target) {
            this.target = target;
        }

        /**
         * catch exceptions which occurred in handle messages
         */
        @Override
        public void dispatchMessage(Message msg) {
            // Runs the normal dispatch, which ends in handleMessage for plain messages, and drops
            // any Exception so a failing toast message does not crash the thread.
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Delegates to the original handler's message handling.
            target.handleMessage(msg);
        }
    }
}
