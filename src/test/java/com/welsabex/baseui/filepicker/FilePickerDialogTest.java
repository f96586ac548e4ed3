/*
 * Tests the file picker dialog on a real folder tree in a temporary folder: `root/2024/b.bak`,
 * `root/a.bak` and `root/.hidden`. It shows the dialog with hidden files off and checks the listed
 * rows. It then opens the subfolder, picks the file through the listener, and goes back with the
 * back button. After each action that redraws the list, the main looper is idled so posted updates
 * apply.
 */
package com.welsabex.baseui.filepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.welsabex.baseui.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilePickerDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads the row's `tv_name` text; the row index follows the order of the picker's children.
     */
    private static String nameAt(FilePicker picker, int row) {
        return ((TextView) picker.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void opensAListedFolderAndPicksAFileInIt() throws Exception {
        File root = tmp.newFolder("backups");
        File folder = new File(root, "2024");
        folder.mkdir();
        File backup = new File(folder, "b.bak");
        backup.createNewFile();
        new File(root, "a.bak").createNewFile();
        // This file should not be listed, because hidden files are turned off below.
        new File(root, ".hidden").createNewFile();

        FilePickerDialog dialog = new FilePickerDialog(Robolectric.setupActivity(Activity.class));
        final List<File> picked = new ArrayList<>();
        dialog.filePicker.setOnFileSelectedListener(new FilePicker.OnFileSelectedListener() {
            @Override
            public void onFileSelected(File file) {
                picked.add(file);
            }
        });
        // The listener and the options are set before `setDir` and `show`, so the first listing
        // already uses them.
        dialog.filePicker.setShowHiddenFiles(false);
        dialog.filePicker.setDir(root.getPath());
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        FilePicker picker = dialog.filePicker;
        // Two rows remain, `2024` then `a.bak`; `.hidden` is left out.
        assertEquals(2, picker.getChildCount());
        assertEquals("2024", nameAt(picker, 0));
        assertEquals("a.bak", nameAt(picker, 1));

        // Clicking a folder row opens it: `tv_dir` shows its path, and the list now holds only
        // `b.bak`.
        picker.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(folder.getPath(), ((TextView) dialog.findViewById(R.id.tv_dir)).getText().toString());
        assertEquals("b.bak", nameAt(picker, 0));

        // There is no looper idle before the assertion, so a file click must reach the listener
        // synchronously.
        picker.getChildAt(0).performClick();
        assertEquals(1, picked.size());
        assertEquals(backup, picked.get(0));

        // The back button returns to the parent, so the list shows the root again with `2024`
        // first.
        dialog.findViewById(R.id.img_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(root.getPath(), ((TextView) dialog.findViewById(R.id.tv_dir)).getText().toString());
        assertEquals("2024", nameAt(picker, 0));
    }
}
