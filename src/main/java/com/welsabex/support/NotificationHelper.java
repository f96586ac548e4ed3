/*
 * Sets a notification's accent colour from the app's download-status colour resource, changing the
 * given object in place.
 */
package com.welsabex.support;

import android.app.Notification;
import android.content.Context;

import com.pw.pccontrol.R;

public class NotificationHelper {
    /** Gives the notification the app's colour. */
    public static void applyStyle(Context context, Notification notification) {
        notification.color = context.getResources().getColor(R.color.item_download_status);
    }
}
