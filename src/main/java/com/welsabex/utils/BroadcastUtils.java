/*
 * Registers, unregisters and sends broadcasts through the application context, always guarded by a
 * permission made from the package name plus ".permission". All register overloads go through
 * registerReceiverWithTimeout, which can also schedule an automatic unregister on the main thread
 * after a delay.
 */
package com.welsabex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 广播收发使用的权限为应用包名加上.permission后缀
 */
public class BroadcastUtils {
    /**
     * Computed when the class loads, so AppUtils must already be able to find the Application by
     * then.
     */
    private static final String PERMISSION = AppUtils.getPackageName() + ".permission";

    /**
     * 广播在handler上健壮版的外部接口
     */
    public static void registerReceiverWithTimeout(final Context context,
                                                   BroadcastReceiver receiver, IntentFilter filter, Handler handler, long unregisterTime) {
        // Exceptions from registering are caught here and not rethrown.
        try {
            context.getApplicationContext().registerReceiver(receiver,
                filter, PERMISSION, handler);
        } catch (Exception e) {
            e.getMessage();
        }
        // Zero or negative skips the timer; e.g. 5000 unregisters about five seconds later. The
        // receiver is held weakly, so the pending task does not keep it alive and does nothing if
        // it has been collected.
        if (unregisterTime > 0) {
            final WeakReference<BroadcastReceiver> ref = new WeakReference<BroadcastReceiver>(receiver);
            AppUtils.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    BroadcastReceiver r = ref.get();
                    if (r != null) {
                        unregisterReceiver(AppUtils.getApplication(), r);
                    }
                }
            }, unregisterTime);
        }
    }

    /**
     * 内部使用发送内部广播
     */
    public static void sendBroadcast(Context context, Intent intent, boolean checkPkg) {
        if (intent == null) {
            return;
        }
        // With checkPkg the intent is limited to this app's own package.
        if (checkPkg) {
            intent.setPackage(context.getPackageName());
        }
        context.getApplicationContext().sendBroadcast(intent, PERMISSION);
    }

    public static void unregisterReceiver(Context context,
                                           BroadcastReceiver receiver) {
        if (null == receiver) {
            return;
        }
        try {
            // Unregistering a receiver that is not registered throws; that case is caught so
            // calling this twice is harmless.
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            // 忽略注销失败
        }
    }

    public static void registerReceiver(Context context,
                                         BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(context, receiver, filter, null);
    }

    public static void registerReceiver(Context context,
                                         BroadcastReceiver receiver, IntentFilter filter, Handler handler) {
        registerReceiverWithTimeout(context, receiver, filter, handler, 0l);
    }
}
