/*
 * Checks that the settings screen's rows show their defaults and write each choice into the
 * "watch_setting" preferences: the auto-scan switch, the download task count picker and the
 * Wi-Fi-only switch. Rows are found by their visible title text.
 */
package com.pw.pccontrol.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pw.pccontrol.R;
import com.pw.pccontrol.activity.task.TaskRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The rows store their choices in "watch_setting", where the code that uses them reads them. */
    @Test
    public void rowsStoreTheirChoices() throws Exception {
        TaskRig.reset();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.settings_list);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("watch_setting", Context.MODE_PRIVATE);

        ViewGroup autoScan = row(list, activity.getString(R.string.item_auto_scan));
        assertTrue(((CheckBox) autoScan.findViewWithTag("checkbox")).isChecked());
        autoScan.performClick();
        // The default given to getBoolean is true, so false proves the click stored the new value.
        assertFalse(prefs.getBoolean("auto_scan", true));

        ViewGroup downloads = row(list, activity.getString(R.string.item_max_download_task));
        assertEquals("2", ((TextView) downloads.findViewById(R.id.item_task_num)).getText().toString());
        downloads.performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picking position 3 stores 4, so the count choices start at one.
        shadowOf(picker).clickOnItem(3);
        assertEquals(4, prefs.getInt("download_num", 2));
        assertEquals("4", ((TextView) downloads.findViewById(R.id.item_task_num)).getText().toString());

        row(list, activity.getString(R.string.item_only_wifi)).performClick();
        // The default false means true here can only come from the click.
        assertTrue(prefs.getBoolean("task_only_wifi", false));
    }

    private static ViewGroup row(ViewGroup list, String title) {
        // Only ViewGroup children are searched; a title is found by the "title" tag or, failing
        // that, by the item_task_text id, and a missing row fails the test with its title.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) list.getChildAt(i);
                TextView text = row.findViewWithTag("title");
                if (text == null) text = row.findViewById(R.id.item_task_text);
                if (text != null && title.equals(text.getText().toString())) return row;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
