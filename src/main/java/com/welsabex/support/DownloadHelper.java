/*
 * Queues file downloads with the system DownloadManager and reports each result through a
 * per-download listener, optionally opening the file. download stores a task under its download id
 * in a static map and registers one shared completion receiver on first use. The receiver takes
 * the task out of the map, queries the final status and calls the listener. Once no tasks remain
 * it unregisters itself, so the next download registers a fresh receiver.
 */
package com.welsabex.support;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class DownloadHelper {

    public interface DownloadListener {
        void onSuccess(Uri localUri);
        void onFailed();
    }

    private static class DownloadTask {
        DownloadListener listener;
        boolean autoOpen;

        public DownloadTask(DownloadListener listener, boolean autoOpen) {
            this.listener = listener;
            this.autoOpen = autoOpen;
        }
    }

    /**
     * Maps each download id to its task. Entries leave the map only when a completion broadcast
     * carries their id.
     */
    private static final Map<Long, DownloadTask> pendingTasks = new HashMap<>();
    /**
     * Non-null while registered. It is set and cleared under the pendingTasks lock.
     */
    private static DownloadCompleteReceiver completeReceiver;

    private static class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ids not in the map, including -1 when the extra is absent, find no task and go
            // straight to the cleanup check.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadTask task = pendingTasks.remove(downloadId);
            if (task != null) {
                DownloadManager manager = (DownloadManager) AppUtils.getSystemService(Context.DOWNLOAD_SERVICE);
                int status = queryStatus(manager, downloadId);
                // Only a successful status leads to a URI lookup. Any other status, or an
                // exception while opening the file or in the listener, reports onFailed.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    try {
                        Uri localUri = manager.getUriForDownloadedFile(downloadId);

                        // The file is opened before the listener is told, and only when a URI
                        // exists. onSuccess may still receive a null URI.
                        if (task.autoOpen && localUri != null) {
                            FileOpener.open(localUri);
                        }
                        if (task.listener != null) {
                            task.listener.onSuccess(localUri);
                        }
                    } catch (Exception exception) {
                        exception.getMessage();
                        if (task.listener != null) {
                            task.listener.onFailed();
                        }
                    }
                } else {
                    if (task.listener != null) {
                        task.listener.onFailed();
                    }
                }
            }

            synchronized (pendingTasks) {
                // Unregistering when the map is empty lets the next download register a new
                // receiver.
                if (pendingTasks.size() == 0) {
                    try {
                        AppUtils.getApplication()
                                .unregisterReceiver(this);
                    } catch (Exception exception) {
                        exception.getMessage();
                    }
                    completeReceiver = null;
                }
            }
        }
    }

    /**
     * Returns the download id. If building or enqueuing the request throws, it returns -1 and
     * shows an error with the URL.
     */
    public static long download(String url, final String fileName, boolean autoOpen, final DownloadListener listener) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();   // 设置可以被系统的媒体扫描到

            // Without a file name no destination is set, and DownloadManager's default location
            // applies.
            if (!TextUtils.isEmpty(fileName)) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName); // 设定保存文件
            }

            DownloadManager manager = (DownloadManager) AppUtils.getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadId = manager.enqueue(request);

            // The task is stored under the id the manager returned, which is the id the completion
            // broadcast carries.
            pendingTasks.put(downloadId, new DownloadTask(listener, autoOpen));

            // 注册下载完成的广播接收器
            synchronized (pendingTasks) {
                if (completeReceiver == null) {
                    completeReceiver = new DownloadCompleteReceiver();
                    try {
                        AppUtils.getApplication()
                                .registerReceiver(completeReceiver,
                                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }

            return downloadId;
        } catch (Exception e) {
            e.getMessage();
            ActivityUtils.showError(url);
        }

        return -1;
    }


    private static int queryStatus(DownloadManager dm, long id) {
        // Starts as STATUS_FAILED, so a null cursor, a missing row or a query error all count as
        // failure.
        int status = DownloadManager.STATUS_FAILED;
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor cursor = dm.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
                cursor.close();
            }
        } catch (Exception exception) {
            exception.getMessage();
        }
        return status;
    }
}
