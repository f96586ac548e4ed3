/*
 * Checks TaskNotifier's notification with id 1 through its life. After show it reports zero tasks
 * and "PC offline". After a DownloadTask is inserted, the next 2-second refresh shows the new
 * count. After cancel it is gone. idleMainLooper with a duration moves the looper clock forward,
 * so the periodic refresh runs without waiting in real time.
 */
package com.welsabex.support;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pw.pccontrol.WpApplication;
import com.pw.pccontrol.activity.task.TaskRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskNotifierTest {
    /** The setting's switch shows the totals and refreshes them every 2 s until switched off. */
    @Test
    public void notificationFollowsTheTasksUntilCancelled() throws Exception {
        // TaskRig.reset runs first, so the counts start from the zero the first assertion expects.
        TaskRig.reset();
        NotificationManager manager = (NotificationManager) WpApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        TaskNotifier.show();
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("0 downloads, 0 uploads", shadowOf(shown).getContentText().toString());
        assertEquals("PC offline", shadowOf(shown).getContentTitle().toString());

        DownloadTaskDao.getInstance().insert(new DownloadTask(2, 1L, "PC1", "127.0.0.1", 5, "C:\\a", "/nowhere/a"));
        // A 2-second idle covers one refresh period, which is when the new download count is
        // expected.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("1 downloads, 0 uploads", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());

        TaskNotifier.cancel();
        // A further 2-second tick after cancel must not post the notification again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(manager).getNotification(1));
    }
}
