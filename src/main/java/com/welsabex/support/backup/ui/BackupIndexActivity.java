/*
 * Entry screen for backups, with three items routed through onClick: create a new backup, browse
 * cloud backups, or restore from a local file. The fromGuide flag comes from the "fvl" extra and
 * is passed on to every screen started here. checkLicense blocks the cloud and local items only
 * when fromGuide is true and there is no valid user. On Android R and later the local item opens
 * the system file chooser with request 513. onActivityResult then copies the chosen content into a
 * temp file on an IO thread and starts RestoreActivity. Elsewhere, or if the chooser cannot start,
 * the in-app file picker dialog is shown instead.
 */
package com.welsabex.support.backup.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.welsabex.baseui.widget.dialog.DialogBuilder;
import com.welsabex.support.R;
import com.welsabex.support.activity.WPengBaseActivity;
import com.welsabex.support.activity.WPengVersionActivity;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.support.FileOpener;
import com.welsabex.support.ActivityLifecycleTracker;
import com.welsabex.support.LicenseManager2;
import com.welsabex.support.TaskManager;
import com.welsabex.utils.FileUtils;
import com.welsabex.utils.UiUtils;
import com.welsabex.utils.ActivityUtils;

import java.io.File;
import java.io.InputStream;

public class BackupIndexActivity extends WPengBaseActivity {

    /**
     * Defaults to true and is replaced in onCreate by the "fvl" extra, which also defaults to
     * true.
     */
    boolean fromGuide = true;

    @Override
    protected CharSequence getToolbarTitle() {
        return getString(R.string.pw_backup);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_backup_index);
        fromGuide = getIntent().getBooleanExtra("fvl", true);
    }

    /**
     * Runs on an IO thread. The content is copied to a file named "tmpbk_" plus the current
     * milliseconds in the temp dir, because RestoreActivity takes a file path rather than a Uri.
     * Any exception, from opening the stream or from copying, ends in the read-fail toast.
     */
    private void restoreFromUri(Uri uri) {
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(uri);
            File backupFile = new File(FileOpener.getTempDir(), "tmpbk_" + System.currentTimeMillis());
            FileUtils.writeStreamToFile(is, backupFile);
            RestoreActivity.startRestore(this, fromGuide, backupFile.getAbsolutePath(), null);
        } catch (Exception e) {
            e.getMessage();
            UiUtils.showLongToastFormat(R.string.pw_restore_read_fail);
        } finally {
            FileUtils.closeQuietly(is);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 513 from the chooser below is handled. A result with no data or no Uri does
        // nothing.
        if (requestCode == 513 && data != null) {
            final Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            TaskManager.executeIo(() -> {
                restoreFromUri(uri);
            });
        }
    }

    /**
     * Returns true without any license check when fromGuide is false. For example, with fromGuide
     * false and a null UserInfo it still returns true. Otherwise a missing or invalid user gets a
     * dialog whose negative button opens the version screen.
     */
    private boolean checkLicense() {
        UserInfo userInfo = LicenseManager2.getUserInfo();
        if (fromGuide && (userInfo == null || !LicenseManager2.isValid(userInfo))) {
            new DialogBuilder(this)
                    .setTitle(R.string.wpengpay_function_disable2)
                    .setMessage(getString(R.string.wpengpay_limit_tips, ActivityUtils.getAppLabel(getPackageName())))
                    .setPositiveButton(R.string.wpengpay_limit_tips_cancel)
                    .setNegativeButton(R.string.wpengpay_pro_dialog_ok, view -> {
                        WPengVersionActivity.start(view.getContext());
                        return false;
                    })
                    .show();
            return false;
        }
        return true;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.item_to_cloud) {
            NewBackupActivity.start(this, fromGuide);
        } else if (view.getId() == R.id.item_all_cloud) {
            if (checkLicense()) {
                CloudBackupListActivity.start(this, fromGuide);
            }
        } else if (view.getId() == R.id.item_local) {
            if (checkLicense()) {
                // The chooser is used only when both the app's target SDK and the device are at
                // Android R or above.
                if ((getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("application/*");
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.pw_restore_select)), 513);
                        ActivityLifecycleTracker.trackActivity(this);
                    } catch (Exception e) {
                        e.getMessage();
                        RestoreFilePickerDialog.showPicker(this, fromGuide);
                    }
                } else {
                    RestoreFilePickerDialog.showPicker(this, fromGuide);
                }
            }
        }
    }
}
