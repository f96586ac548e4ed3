/*
 * Lets the user pick a file from the backup folder under FileOpener.rootDir. The file's absolute
 * path, together with the restore flag given to showPicker, is handed to RestoreActivity, and the
 * dialog then closes. Nothing is shown while the permission helper reports a denied permission.
 */
package com.welsabex.support.backup.ui;

import android.app.Activity;
import android.content.Context;

import com.welsabex.baseui.filepicker.FilePicker;
import com.welsabex.baseui.filepicker.FilePickerDialog;
import com.welsabex.support.FileOpener;
import com.welsabex.support.ShareUtils;
import com.welsabex.support.permission.RequestPermissionHelper;
import com.welsabex.utils.DialogUtils;

import java.io.File;

public class RestoreFilePickerDialog extends FilePickerDialog implements FilePicker.OnFileSelectedListener {

    private static String getBackupDir() {
        return FileOpener.rootDir + "/backup";
    }

    public static void showPicker(Activity activity, boolean restoreRecord) {
        if (RequestPermissionHelper.isPermissionDenied()) {
            return;
        }
        DialogUtils.showDialog(new RestoreFilePickerDialog(activity, restoreRecord));
    }

    private boolean restoreFlag;
    private RestoreFilePickerDialog(Context context, boolean restoreRecord) {
        super(context);
        this.restoreFlag = restoreRecord;
        // Hidden files are left out of the list, and registering this dialog as the listener
        // routes each pick to onFileSelected.
        filePicker.setShowHiddenFiles(false);
        filePicker.setDir(getBackupDir());
        ShareUtils.getShareListener();
        filePicker.setOnFileSelectedListener(this);
    }

    @Override
    public void onFileSelected(File file) {
        RestoreActivity.start(getContext(), restoreFlag, file.getAbsolutePath(), null);
        dismiss();
    }
}
