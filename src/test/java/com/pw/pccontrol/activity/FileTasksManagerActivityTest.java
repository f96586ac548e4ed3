/*
 * Robolectric tests of the file-task screen. Each test inserts download or upload tasks straight
 * into the DAOs, with a local file made through TaskRig. It then builds the activity, finds the
 * wanted page fragment by class, binds list rows through the adapter, and drives row menus, the
 * selection action mode or the pager. Assertions cover task status, DAO contents, local files and
 * labels. TaskRig.reset runs before every test, and effects that finish later are polled with
 * TaskRig.await.
 */
package com.pw.pccontrol.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.pw.pccontrol.activity.task.TaskRig;
import com.welsabex.support.DownloadTask;
import com.welsabex.support.DownloadTaskDao;
import com.welsabex.support.FolderTask;
import com.welsabex.support.StorageUtils;
import com.welsabex.support.UploadTaskDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileTasksManagerActivityTest {
    /**
     * This folder, under StorageUtils' external dir, holds the local files that queued tasks point
     * to.
     */
    private File phoneDir;

    @Before
    public void setUp() throws Exception {
        // Shared task state is cleared before anything is queued, so rows from an earlier test
        // cannot appear.
        TaskRig.reset();
        phoneDir = new File(StorageUtils.getExternalDir(), "PCController");
    }

    private FileTasksManagerActivity open() {
        Intent intent = new Intent(WpApplication.getInstance(), FileTasksManagerActivity.class);
        // setup() takes the activity through create, start and resume, so its first page fragments
        // exist when the test looks for them.
        return Robolectric.buildActivity(FileTasksManagerActivity.class, intent).setup().get();
    }

    private static <T extends Fragment> T page(FileTasksManagerActivity activity, Class<T> type) {
        // Only fragments already added to the support fragment manager are seen. That is why tests
        // that move the pager idle the main looper before calling this.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // A missing page fails with an AssertionError that names the fragment class.
        throw new AssertionError(type + " not shown");
    }

    /** The row the list shows at a position, bound as the list binds it. */
    private static View row(Fragment page, int listId, int position) {
        ListView list = (ListView) page.getView().findViewById(listId);
        // getView with a null convertView builds and binds a new row each time, so tests call this
        // again after a change to see the new binding.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row and picks an item of the menu it opens. */
    private static void pick(View row, String item) {
        // The click must open an AlertDialog list, and the item is chosen by the index of its
        // label among the dialog's items.
        row.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(item));
    }

    private static ActionMode actionMode(Fragment page) throws Exception {
        // The private "actionMode" field is read by reflection, and only on the fragment's own
        // class, so renaming that field breaks this helper.
        Field f = page.getClass().getDeclaredField("actionMode");
        f.setAccessible(true);
        return (ActionMode) f.get(page);
    }

    private DownloadTask queueDownload(String name, int status) throws Exception {
        // The local file is created before the task refers to it.
        TaskRig.randomFile(new File(phoneDir, name), 10);
        // The size argument 20 is what the finished page later shows as "20 B". The remote path is
        // built with a backslash, e.g. "C:\a.bin".
        DownloadTask task = new DownloadTask(status, System.currentTimeMillis(), "PC1", "127.0.0.1", 20, "C:\\" + name,
                new File(phoneDir, name).getPath());
        // Tasks are inserted before the activity opens in most tests, so the first load sees them.
        DownloadTaskDao.getInstance().insert(task);
        return task;
    }

    private FolderTask queueUpload(String name, int status) throws Exception {
        TaskRig.randomFile(new File(phoneDir, name), 10);
        // Every upload uses "C:\in" as its remote folder, which the finished-page test expects a
        // re-upload to keep.
        FolderTask task = new FolderTask(status, System.currentTimeMillis(), "PC1", "127.0.0.1", 10, "C:\\in", new File(phoneDir, name).getPath());
        UploadTaskDao.getInstance().insertTask(task);
        return task;
    }

    @Test
    public void downloadingPageStopsStartsAndDeletesWithTheFile() throws Exception {
        // The task is queued with status 2 and is expected on the downloading page as its first
        // row.
        DownloadTask task = queueDownload("a.bin", 2);
        FileTasksManagerActivity activity = open();
        DownloadingTasksFragment downloading = page(activity, DownloadingTasksFragment.class);

        View row = row(downloading, R.id.list, 0);
        assertEquals("a.bin", ((TextView) row.findViewById(R.id.task_info_name)).getText().toString());
        assertEquals("PC offline", ((TextView) row.findViewById(R.id.task_info_status)).getText().toString());
        pick(row, "Stop");
        // The test reads the status from the same object it inserted, so the screen must act on
        // that instance.
        assertEquals(3, (int) task.getStatus());
        // The row is bound again because the earlier view still shows the old status.
        pick(row(downloading, R.id.list, 0), "Start");
        assertEquals(2, (int) task.getStatus());
        pick(row(downloading, R.id.list, 0), "Details");
        // The Details dialog shows the remote path with its backslash turned into a forward slash.
        assertEquals("C:/a.bin", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.task_info_progress)).getText().toString());

        pick(row(downloading, R.id.list, 0), "Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) confirm.findViewById(R.id.delete_file)).setChecked(true);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TaskRig.await(() -> DownloadTaskDao.getInstance().queryAll().isEmpty() && !new File(task.getLocalFilePath()).exists());
    }

    @Test
    public void uploadingPageStopsAndDeletesTheSelectedTasks() throws Exception {
        FolderTask first = queueUpload("b.bin", 2);
        FolderTask second = queueUpload("c.bin", 2);
        FileTasksManagerActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.tasks_pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        UploadingTasksFragment uploading = page(activity, UploadingTasksFragment.class);

        ((CheckBox) row(uploading, R.id.uploading_list, 0).findViewById(R.id.cb_selected)).setChecked(true);
        ActionMode mode = actionMode(uploading);
        assertEquals("1 selected", mode.getTitle().toString());
        // Select all also takes the second row, which raises the count to 2.
        mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("2 selected", mode.getTitle().toString());
        // The refresh action is expected to bring both selected uploads to status 3.
        mode.getMenu().performIdentifierAction(R.id.action_refresh_task, 0);
        TaskRig.await(() -> first.getStatus() == 3 && second.getStatus() == 3);

        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The confirm dialog is accepted without touching any file option, and the local file is
        // then expected to remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TaskRig.await(() -> UploadTaskDao.getInstance().loadAllTasks().isEmpty());
        assertTrue(new File(first.getLocalFilePath()).exists());
    }

    @Test
    public void finishedPageOpensAFileAndUploadsAgain() throws Exception {
        // Both tasks are queued with status 4. The download is expected at row 0 of the finished
        // page and the upload at row 1.
        DownloadTask download = queueDownload("d.txt", 4);
        FolderTask upload = queueUpload("e.bin", 4);
        FileTasksManagerActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.tasks_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        FinishedTasksFragment finished = page(activity, FinishedTasksFragment.class);

        View row = row(finished, R.id.list, 0);
        assertEquals("d.txt", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // "20 B" comes from the size 20 given to the DownloadTask, not from the file made on disk.
        assertEquals("20 B", ((TextView) row.findViewById(R.id.size)).getText().toString());
        pick(row, "Open");
        // Open starts a chooser whose EXTRA_INTENT is an ACTION_VIEW intent. Its type,
        // "text/plain", matches the ".txt" name.
        Intent chooser = shadowOf(WpApplication.getInstance()).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());

        pick(row(finished, R.id.list, 1), "Upload again");
        // Upload again is expected to add a new unfinished task with status 2 that keeps the local
        // path and remote folder. The old task should leave the finished list.
        FolderTask again = UploadTaskDao.getInstance().getUnfinishedTasks().get(0);
        assertEquals(2, again.getStatus());
        assertEquals(upload.getLocalFilePath(), again.getLocalFilePath());
        assertEquals("C:\\in", again.getPcFileDir());
        assertFalse(UploadTaskDao.getInstance().getFinishedTasks().contains(upload));
    }

    @Test
    public void tabCountsAndSubtitleFollowTheTasks() throws Exception {
        FileTasksManagerActivity activity = open();
        TextView downloadingCount = (TextView) activity.findViewById(R.id.downloading_tasks_count);
        // This label is read before anything is queued, so it shows 0.
        assertEquals("Downloading (0)", downloadingCount.getText().toString());

        queueDownload("f.bin", 2);
        queueUpload("g.bin", 2);
        queueUpload("h.bin", 4);
        // Tasks are inserted after the screen opened, so one second of looper time is run to let
        // the screen pick them up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Downloading (1)", downloadingCount.getText().toString());
        assertEquals("Uploading (1)", ((TextView) activity.findViewById(R.id.finished_tasks_count)).getText().toString());
        // The finished tab counts the finished upload only.
        assertEquals("1 tasks", ((TextView) activity.findViewById(R.id.uploading_tasks_count)).getText().toString());
        // The toolbar subtitle counts the queued download alone.
        assertEquals("1 downloads", activity.getToolbar().getSubtitle().toString());
        // Clicking the view with this id is expected to move the pager to item 2.
        activity.findViewById(R.id.uploading_tasks_count).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.tasks_pager)).getCurrentItem());
    }

    /** After a rotation the restored pages still take the refresh ticks. */
    @Test
    public void recreatedScreenStillRefreshesItsPage() throws Exception {
        ActivityController<FileTasksManagerActivity> controller = Robolectric.buildActivity(FileTasksManagerActivity.class,
                new Intent(WpApplication.getInstance(), FileTasksManagerActivity.class)).setup();
        // recreate() destroys and rebuilds the activity. The task is queued only afterwards, so
        // only the rebuilt page can show it.
        controller.recreate();
        queueDownload("i.bin", 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView list = (ListView) page(controller.get(), DownloadingTasksFragment.class).getView().findViewById(R.id.list);
        // Exactly one row is expected: the download queued after recreation.
        assertEquals(1, list.getAdapter().getCount());
    }
}
