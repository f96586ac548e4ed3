/*
 * Lazily created singleton over the app's writable database that keeps every task row as an object
 * in one list. Reads come from that list. Insert, delete and status changes write the row and then
 * the list, while update writes only the row because callers change the shared object directly.
 * All list access runs under the instance lock, and each batch method wraps its per-task calls in
 * one transaction so the rows of a batch are committed together.
 */
package com.welsabex.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pw.pccontrol.WpApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores download tasks in t_download_task, keyed by pc_id and pc_file_path. The tasks are read
 * once and kept in memory, and every caller gets the same objects: status 1 (running) lives only
 * in memory, and a row left at 1 by an earlier run goes back to 2 when the table is first read.
 */
public class DownloadTaskDao {
    private static DownloadTaskDao instance;
    private final SQLiteDatabase database;
    private final List<DownloadTask> cachedTasks;

    private DownloadTaskDao() {
        database = DatabaseHelper.getInstance(WpApplication.getInstance()).getWritableDatabase();
        // Must run before the select below, or tasks left running would load with status 1.
        database.execSQL("update t_download_task set status=? where status=?", new Object[]{2, 1});
        cachedTasks = new ArrayList<>();
        // Rows load in create_time order, which stays the list order until queryAll sorts it.
        Cursor cursor = database.rawQuery("select * from t_download_task order by create_time", null);
        while (cursor.moveToNext()) {
            DownloadTask t = new DownloadTask();
            t.setTaskId(cursor.getLong(cursor.getColumnIndex("_id")));
            t.setPcId(cursor.getString(cursor.getColumnIndex("pc_id")));
            t.setPcName(cursor.getString(cursor.getColumnIndex("pc_name")));
            t.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            t.setPcFilePath(cursor.getString(cursor.getColumnIndex("pc_file_path")));
            t.setLocalFilePath(cursor.getString(cursor.getColumnIndex("m_file_path")));
            // These columns are read as strings and parsed, so a null or non-numeric value loads
            // as 0.
            t.setFileSize(parseLong(cursor.getString(cursor.getColumnIndex("file_length"))));
            t.setCreateTime(parseLong(cursor.getString(cursor.getColumnIndex("create_time"))));
            t.setModifiedTime(parseLong(cursor.getString(cursor.getColumnIndex("finish_time"))));
            cachedTasks.add(t);
        }
        cursor.close();
    }

    private static long parseLong(String value) {
        try {
            // Long.parseLong throws NumberFormatException for null, empty or out-of-range text,
            // and all of these map to 0.
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0L;
        }
    }

    public static synchronized DownloadTaskDao getInstance() {
        // Synchronized so that concurrent first calls build one instance and run the startup
        // status reset only once.
        if (instance == null) {
            instance = new DownloadTaskDao();
        }
        return instance;
    }

    /** All tasks in DownloadTask order: unfinished by create time, then finished ones. */
    public synchronized List<DownloadTask> queryAll() {
        try {
            // Sorts the shared list in place using DownloadTask's own ordering. An exception there
            // is ignored and the list is returned as it stands.
            Collections.sort(cachedTasks);
        } catch (Exception e) {
        }
        // The returned list is a copy that holds the same task objects, so a change to a task is
        // seen by every caller and by later writes.
        return new ArrayList<>(cachedTasks);
    }

    public List<DownloadTask> getUnfinishedTasks() {
        List<DownloadTask> result = new ArrayList<>();
        // Each filter goes through queryAll once, so it sorts and copies the list, and its result
        // keeps that sorted order.
        for (DownloadTask task : queryAll()) {
            if (!task.isFinished()) {
                result.add(task);
            }
        }
        return result;
    }

    public List<DownloadTask> getFinishedTasks() {
        List<DownloadTask> result = new ArrayList<>();
        for (DownloadTask task : queryAll()) {
            if (task.isFinished()) {
                result.add(task);
            }
        }
        return result;
    }

    public synchronized DownloadTask find(String pcId, String pcFilePath) {
        for (DownloadTask task : cachedTasks) {
            // A null pcId or path never matches, so find(null, x) returns null even when a stored
            // task has a null pc_id.
            if (pcId != null && pcId.equals(task.getPcId()) && pcFilePath != null && pcFilePath.equals(task.getRemotePath())) {
                return task;
            }
        }
        return null;
    }

    public synchronized boolean existsByPath(String localPath) {
        for (DownloadTask task : cachedTasks) {
            // localPath must not be null, because equals is called on it.
            if (localPath.equals(task.getLocalFilePath())) {
                return true;
            }
        }
        return false;
    }

    /** Returns false, writing nothing, when a task with the same pc_id and pc_file_path is stored. */
    public synchronized boolean insert(DownloadTask task) {
        // The duplicate check uses DownloadTask.equals against the in-memory list, with no
        // database query.
        if (cachedTasks.contains(task)) {
            return false;
        }
        database.execSQL("insert into t_download_task(pc_id,pc_name,status,pc_file_path,m_file_path,create_time,finish_time,file_length) values(?,?,?,?,?,?,?,?)",
                new Object[]{task.getPcId(), task.getPcName(), task.getStatus(), task.getRemotePath(), task.getLocalFilePath(),
                        task.getCreateTime(), task.getModifiedTime(), task.getTotalSize()});
        // The caller's own object joins the list, so its later changes are visible to every
        // reader.
        cachedTasks.add(task);
        return true;
    }

    /** Inserts the tasks not stored yet in one transaction. */
    public synchronized void insertAll(List<DownloadTask> tasks) {
        database.beginTransaction();
        try {
            for (DownloadTask task : tasks) {
                // Calling the synchronized insert while already holding the lock works because
                // Java locks are reentrant. Its false result is ignored, so tasks already stored
                // are skipped.
                insert(task);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public synchronized void update(DownloadTask task) {
        // The row is matched by pc_id and pc_file_path, so update cannot change those two fields,
        // and create_time keeps its inserted value.
        database.execSQL("update t_download_task set pc_name=?,status=?,m_file_path=?,finish_time=?,file_length=? where pc_id=? and pc_file_path=?",
                new Object[]{task.getPcName(), task.getStatus(), task.getLocalFilePath(), task.getModifiedTime(), task.getTotalSize(),
                        task.getPcId(), task.getRemotePath()});
    }

    public synchronized void delete(DownloadTask task) {
        database.execSQL("delete from t_download_task where pc_id=? and pc_file_path=?", new Object[]{task.getPcId(), task.getRemotePath()});
        // remove uses DownloadTask.equals, so an equal object other than the stored one still
        // removes the stored task.
        cachedTasks.remove(task);
    }

    public synchronized void deleteAll(List<DownloadTask> tasks) {
        database.beginTransaction();
        try {
            for (DownloadTask task : tasks) {
                delete(task);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Stops the tasks: status 3, in the rows and in the objects. */
    public synchronized void markCompleted(List<DownloadTask> tasks) {
        setStatus(tasks, 3);
    }

    /** Queues the tasks again: status 2, in the rows and in the objects. */
    public synchronized void markWaiting(List<DownloadTask> tasks) {
        setStatus(tasks, 2);
    }

    private void setStatus(List<DownloadTask> tasks, int status) {
        database.beginTransaction();
        try {
            for (DownloadTask task : tasks) {
                // The object is changed first because update takes the status to write from the
                // task itself.
                task.setStatus(status);
                update(task);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
