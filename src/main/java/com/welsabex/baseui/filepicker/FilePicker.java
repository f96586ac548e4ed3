/*
 * Shows the entries of one folder in a RecyclerView through FilePickerAdapter and walks the file
 * system as the user taps. setDir sets the folder, reloads it and reports it to the
 * OnDirChangedListener, and goBack goes through setDir. reload lists, filters and sorts the
 * folder, then hands the result to the adapter. A tap reaches the picker through the
 * OnPickListener it gives the adapter: a folder is opened here, and only a file reaches the
 * OnFileSelectedListener.
 */
package com.welsabex.baseui.filepicker;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists one folder, folders first, then files, each group by name. Tapping a folder opens it;
 * tapping a file hands it to the OnFileSelectedListener.
 */
public class FilePicker extends RecyclerView {

    public interface OnPickListener {
        void onPick(File file);
    }

    public interface OnDirChangedListener {
        void onDirChanged(File dir);
    }

    public interface OnFileSelectedListener {
        void onFileSelected(File file);
    }

    /**
     * Folders sort before files whatever their names. Within a group, names compare ignoring case,
     * so "b" comes before "C" even though "C" is lower by code point.
     */
    private static final Comparator<File> ORDER = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        }
    };

    private final FilePickerAdapter adapter;
    /**
     * The picker starts at external storage but shows nothing until reload or setDir is called,
     * because the constructor does not list the folder.
     */
    private File dir = Environment.getExternalStorageDirectory();
    /**
     * Hidden entries are listed by default, and a change takes effect only at the next reload.
     */
    private boolean showHiddenFiles = true;
    private OnDirChangedListener dirChangedListener;
    private OnFileSelectedListener fileSelectedListener;

    public FilePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        adapter = new FilePickerAdapter(context, new OnPickListener() {
            @Override
            public void onPick(File file) {
                if (file.isDirectory()) {
                    setDir(file.getAbsolutePath());
                } else if (fileSelectedListener != null) {
                    fileSelectedListener.onFileSelected(file);
                }
            }
        });
        setAdapter(adapter);
    }

    /**
     * Shows the external storage root as "/sdcard", so that paths read the same on every device.
     */
    public static String formatPath(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Both checks are needed so that a sibling sharing the prefix is not rewritten. With root
        // "/storage/0", "/storage/01" stays as it is, while "/storage/0/a" becomes "/sdcard/a".
        if (path.equals(root) || path.startsWith(root + File.separator)) {
            return "/sdcard" + path.substring(root.length());
        }
        return path;
    }

    public File getDir() {
        return dir;
    }

    /**
     * Opens the folder and tells the OnDirChangedListener.
     */
    public void setDir(String path) {
        // The path is not checked. A missing folder simply lists empty, because listFiles then
        // returns null.
        dir = new File(path);
        reload();
        if (dirChangedListener != null) {
            dirChangedListener.onDirChanged(dir);
        }
    }

    /**
     * Opens the parent folder; at the file system's root it stays.
     */
    public void goBack() {
        // getParentFile is null at the root, so the call does nothing there and no listener is
        // told.
        File parent = dir.getParentFile();
        if (parent != null) {
            setDir(parent.getAbsolutePath());
        }
    }

    /**
     * Lists the current folder again; a folder that cannot be read shows empty.
     */
    public void reload() {
        List<File> files = new ArrayList<>();
        // listFiles returns null both for a folder that cannot be read and for a path that is not
        // a folder.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (showHiddenFiles || !child.isHidden()) {
                    files.add(child);
                }
            }
        }
        Collections.sort(files, ORDER);
        adapter.setData(files);
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }

    public void setOnDirChangedListener(OnDirChangedListener listener) {
        dirChangedListener = listener;
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        fileSelectedListener = listener;
    }
}
