/*
 * Drives the backup screens end to end against the server started for each test.
 * BackupIndexActivity opens NewBackupActivity, which uploads one chosen shared-preferences file
 * with a comment. CloudBackupListActivity then lists it, and RestoreActivity writes it back over
 * changed contents. A second test opens the index without the fvl=false extra and expects the
 * licence dialog and no backup request at the server. Each step builds the next screen from the
 * intent the previous one started, through next().
 */
package com.welsabex.support.backup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsabex.support.R;
import com.welsabex.support.SupportServer;
import com.welsabex.support.activity.WPengVersionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private SupportServer api;
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts the tests run so far in this JVM: the first setUp moves the clock 10 minutes and the
     * second 20 more, 30 minutes in all.
     */
    private static int round;

    @Before
    public void setUp() throws Exception {
        // Taps are guarded in elapsed time: each test starts past the previous one's taps.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10 * ++round));
        api = new SupportServer();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private BackupIndexActivity index(boolean fvl) {
        Intent intent = new Intent(app, BackupIndexActivity.class);
        // The extra is added only for false; with true, no extra is sent and the activity's own
        // default applies, which the licence test expects to gate the user.
        if (!fvl) {
            intent.putExtra("fvl", false);
        }
        return Robolectric.buildActivity(BackupIndexActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Checks which screen was started before building it, so going to the wrong screen fails
        // with a clear mismatch rather than a failure while building the activity.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void pressDialogButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.welsabex.baseui.R.id.dialog_right_button).performClick();
    }

    @Test
    public void aBackupGoesToTheCloudAndComesBack() throws Exception {
        // commit() writes synchronously, so servers.xml exists on disk before the backup screen
        // lists the files.
        app.getSharedPreferences("servers", Context.MODE_PRIVATE).edit().putString("pc", "office").commit();
        File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs/servers.xml");

        BackupIndexActivity index = index(false);
        index.onClick(index.findViewById(R.id.item_to_cloud));
        NewBackupActivity backup = next(index, NewBackupActivity.class);
        LinearLayout items = backup.findViewById(R.id.layout_item);
        for (int i = 0; i < items.getChildCount(); i++) {
            CheckBox box = (CheckBox) items.getChildAt(i);
            // The boxes are tagged with file paths; only the box for servers.xml stays checked, so
            // the backup holds that one file.
            box.setChecked(prefs.getPath().equals(box.getTag()));
        }
        backup.onClick(backup.findViewById(R.id.tv_save_cloud));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("office");
        pressDialogButton();
        // The upload runs in the background, and the screen closes when it is done.
        SupportServer.waitFor(backup::isFinishing);
        assertTrue(backup.isFinishing());

        // Changing the value to "home" means the final check for "office" can only pass if the
        // restore really rewrote the file.
        app.getSharedPreferences("servers", Context.MODE_PRIVATE).edit().putString("pc", "home").commit();
        for (File f : app.getCacheDir().listFiles()) {
            f.delete(); // no local copy: the restore downloads the backup
        }
        index.onClick(index.findViewById(R.id.item_all_cloud));
        CloudBackupListActivity list = next(index, CloudBackupListActivity.class);
        RecyclerView rows = list.findViewById(R.id.list);
        SupportServer.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no child views until it is measured and laid out; a 480 by 800
        // area gives row 0 room to appear.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        TextView comment = rows.getChildAt(0).findViewById(R.id.tv_comment);
        assertEquals("office", comment.getText().toString());
        rows.getChildAt(0).performClick();
        Intent[] started = new Intent[1];
        // The lambda can only capture effectively final variables, so the one-element array
        // carries the intent out of the lambda; the row's click fetches the backup before starting
        // RestoreActivity.
        SupportServer.waitFor(() -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        Intent restoreIntent = started[0];

        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, restoreIntent).setup().get();
        assertEquals("office", ((TextView) restore.findViewById(R.id.tv_comment)).getText().toString());
        restore.onClick(restore.findViewById(R.id.tv_restore));
        // The file is read right after the click with no wait, so the test expects the restore to
        // finish during onClick.
        assertTrue(new String(java.nio.file.Files.readAllBytes(prefs.toPath()), "UTF-8").contains("office"));
    }

    @Test
    public void theLicenceGatesStopAnUnlicensedUser() {
        // Opened without the fvl extra, so the licence check is on.
        BackupIndexActivity index = index(true);
        index.onClick(index.findViewById(R.id.item_all_cloud));
        assertEquals(index.getString(R.string.wpengpay_function_disable2),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(com.welsabex.baseui.R.id.tv_title)).getText().toString());
        pressDialogButton();
        // The dialog's right button leads to WPengVersionActivity.
        assertEquals(WPengVersionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The index lets the user into NewBackupActivity without the check; the gate comes only
        // when saving to the cloud.
        index.onClick(index.findViewById(R.id.item_to_cloud));
        NewBackupActivity backup = next(index, NewBackupActivity.class);
        backup.onClick(backup.findViewById(R.id.tv_save_cloud));
        assertEquals(index.getString(R.string.wpengpay_function_disable2),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(com.welsabex.baseui.R.id.tv_title)).getText().toString());
        // Proves that neither gate let any /api/backup request reach the server.
        assertTrue(api.server.getReceived().stream().noneMatch(r -> r.path.startsWith("/api/backup")));
    }
}
