/*
 * Looks up a MIME type from the file's extension, wraps the file in a FileProvider content URI and
 * starts a chooser from the application context. It also hands out the app's cache, temp and
 * plugin folders, creating them on demand.
 */
package com.welsabex.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.pw.pccontrol.WpApplication;

import java.io.File;

/**
 * Opens a phone file in the app that handles its type, through the app's FileProvider.
 */
public class FileOpener {
    /** The app's folder on shared storage (local backups are under rootDir/backup). */
    public static String rootDir = new File(android.os.Environment.getExternalStorageDirectory(), "PCControl").getAbsolutePath();

    public static File getCacheDir() {
        return WpApplication.getInstance().getCacheDir();
    }

    /** Outside code loaded at run time (the pay SDK). */
    public static File getPluginDir() {
        return dir(new File(WpApplication.getInstance().getFilesDir(), "plugin"));
    }

    /** Files copied in for one use, such as a picked backup. */
    public static File getTempDir() {
        return dir(new File(getCacheDir(), "tmp"));
    }

    /**
     * The result of mkdirs is ignored, so the folder is returned even when it could not be made.
     */
    private static File dir(File dir) {
        dir.mkdirs();
        return dir;
    }

    public static Uri getUriForFile(File file) {
        Context context = WpApplication.getInstance();
        // The authority must match the provider declared in the manifest, and the file must lie
        // under a path that provider shares, or FileProvider throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void open(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(file.getName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriForFile(file), type == null ? "*/*" : type);
        // The read grant lets the chosen app open the content URI; NEW_TASK is required because
        // the start comes from the application context, not from an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser is the intent that is actually started, so it needs NEW_TASK as well.
        WpApplication.getInstance().startActivity(Intent.createChooser(intent, file.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens a content address (such as a finished download) in the app that handles it. */
    public static void open(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        WpApplication.getInstance().startActivity(intent);
    }

    /** Whether the file is an installable APK. */
    public static boolean isValid(File apk) {
        return apk.isFile() && WpApplication.getInstance().getPackageManager()
                .getPackageArchiveInfo(apk.getAbsolutePath(), 0) != null;
    }
}
