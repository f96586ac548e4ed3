/*
 * Reads the archive named by the "path" extra once, in onCreate, and shows its path and creation
 * time. It inflates one checkbox per entry and keeps the entry as the checkbox's tag. The restore
 * click walks those checkboxes in order and restores each checked entry through ShareUtils.
 */
package com.welsabex.support.backup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsabex.support.Archive;
import com.welsabex.support.R;
import com.welsabex.support.ShareUtils;
import com.welsabex.support.activity.WPengBaseActivity;
import com.welsabex.utils.DateUtils;

import java.io.File;
import java.util.Date;

/**
 * Shows the files of a backup archive, each with a checkbox, and writes the checked ones back to
 * their paths. Extras: "path" (the archive file), "fvl" and "id" (the cloud backup id, if any).
 */
public class RestoreActivity extends WPengBaseActivity {
    private Archive archive;
    private LinearLayout itemContainer;

    public static void start(Context context, boolean fvl, String path, Long id) {
        Intent intent = new Intent(context, RestoreActivity.class);
        intent.putExtra("fvl", fvl);
        intent.putExtra("path", path);
        intent.putExtra("id", id);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startRestore(Activity activity, boolean fvl, String path, Long id) {
        start(activity, fvl, path, id);
    }

    @Override
    protected CharSequence getToolbarTitle() {
        return getString(R.string.pw_restore);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_backup_restore);
        String path = getIntent().getStringExtra("path");
        archive = path == null ? null : ShareUtils.readArchive(new File(path));
        // A missing path or an unreadable archive ends the screen at once, before itemContainer is
        // set or any checkbox exists.
        if (archive == null) {
            showToast(R.string.pw_restore_read_fail);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_comment)).setText(archive.path);
        ((TextView) findViewById(R.id.tv_create_time)).setText(DateUtils.format(new Date(archive.time)));
        itemContainer = findViewById(R.id.layout_item);
        for (Archive.Entry entry : archive.files) {
            CheckBox checkBox = (CheckBox) View.inflate(this, R.layout.pw_backup_item, null);
            checkBox.setText(new File(entry.path).getName());
            // The tag carries the entry, so onClick can restore it without indexing back into
            // archive.files.
            checkBox.setTag(entry);
            itemContainer.addView(checkBox);
        }
    }

    public void onClick(View v) {
        boolean ok = true;
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) itemContainer.getChildAt(i);
            if (checkBox.isChecked()) {
                // Using &= keeps the loop going after a failure, so every checked entry is still
                // tried, and ok ends false if any one failed. With nothing checked, ok stays true,
                // so the screen reports success and closes.
                ok &= ShareUtils.restoreEntry((Archive.Entry) checkBox.getTag());
            }
        }
        showToast(ok ? R.string.pw_restore_success : R.string.pw_restore_fail);
        // On failure the screen stays open, so the user can retry or change the selection.
        if (ok) {
            finish();
        }
    }
}
