/*
 * Keeps one ongoing notification, id 1, that summarizes transfer speeds and task counts. show
 * builds a Notification.Builder and starts updateRunnable. The runnable rebuilds the title and
 * text from FileTasksManager, network and PC state, posts the notification and reschedules itself
 * every 2000 ms. cancel clears the shared isShowing flag and removes the notification, and the
 * runnable's next run sees the flag, cancels again and stops rescheduling.
 */
package com.welsabex.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.pw.pccontrol.activity.MainActivity;
import com.pw.pccontrol.activity.task.FileTasksManager;

public class TaskNotifier {
    public static NotificationManager notificationManager = ((NotificationManager)WpApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
    static{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("PCC_TASK", WpApplication.getInstance().getString(R.string.notify_channel_task_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }
    public static void cancel(){
        isShowing = false;
        notificationManager.cancel(1);

    }
    private static boolean isShowing;
    public static void show(){
        // The flag keeps a second call to show from starting another self-rescheduling loop while
        // one is already active.
        if(isShowing) return;
         isShowing = true;
        Context context = WpApplication.getInstance();
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions, and the intent
        // just opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        String msg1 = context.getString(R.string.msg_download_upload_status,
                FileItem.formatSize(FileTasksManager.getInstance().getTotalDownloadSpeed()) + context.getString(R.string.speed_units),
                FileItem.formatSize(FileTasksManager.getInstance().getTotalUploadSpeed()) + context.getString(R.string.speed_units));
        String msg2 = context.getString(R.string.msg_download_upload_tasks,
                FileTasksManager.getInstance().getDownloadTaskCount(),
                FileTasksManager.getInstance().getUploadTaskCount());

        // The builder lives in a static field because updateRunnable reuses it. show itself never
        // posts, so the first notify comes from the runnable.
        builder = new Notification.Builder(context);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.stat_download);
        builder.setTicker(context.getString(R.string.task_list));
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(msg1);
        builder.setContentText(msg2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("PCC_TASK");
        }
        WpApplication.getInstance().post(updateRunnable);


    }
    private static Notification.Builder builder;
    private static Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isShowing){
                notificationManager.cancel(1);
                return;
            }
            Context context = WpApplication.getInstance();
            boolean onlyWifi = WpApplication.getInstance().prefs.getBoolean("task_only_wifi", true);
            // Checks in order: no network at all when any network is allowed, no Wi-Fi when only
            // Wi-Fi is allowed (the default), PC offline, and only then the speed summary.
            String title =
                    ((!onlyWifi && !NetworkState.isAnyConnected()) ?
                             context.getString(R.string.status_network_off) :
                            (onlyWifi && !NetworkState.isWifiConnected())
                                    ? context.getString(R.string.status_wifi_off)
                                    : (!PcState.isOnline()) ? context.getString(R.string.status_pc_off) :
                                    context.getString(R.string.msg_download_upload_status,
                                    FileItem.formatSize(FileTasksManager.getInstance().getTotalDownloadSpeed()) + context.getString(R.string.speed_units),
                                    FileItem.formatSize(FileTasksManager.getInstance().getTotalUploadSpeed()) + context.getString(R.string.speed_units)));
            String msg2 = context.getString(R.string.msg_download_upload_tasks,
                    FileTasksManager.getInstance().getDownloadTaskCount(),
                    FileTasksManager.getInstance().getUploadTaskCount());
            builder.setContentTitle(title);
            builder.setContentText(msg2);
            Notification notification = builder.build();
            NotificationHelper.applyStyle(context, notification);
            // The icon is set on the built notification, replacing the stat_download icon given to
            // the builder.
            notification.icon = R.drawable.stat_transfer;
            notificationManager.notify(1, notification);
            WpApplication.getInstance().runDelayed(updateRunnable, 2000);
        }
    };
}
