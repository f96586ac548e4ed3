package com.welsabex.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores rows of t_upload_task keyed by pc_id and m_file_path. While cacheEnabled, cachedTasks
 * keeps an in-memory list of them.
 */
public class UploadTaskDao {
    private static UploadTaskDao instance;
    private SQLiteDatabase database;
    private SQLiteOpenHelper dbHelper;
    private List<FolderTask> cachedTasks = null;
    private boolean cacheEnabled = true;

    private UploadTaskDao() {
        this.dbHelper = DatabaseHelper.getExistingInstance();
        this.database = dbHelper.getWritableDatabase();
    }

    public static UploadTaskDao getInstance() {
        if (instance == null) {
            instance = new UploadTaskDao();
            // Runs once, on first creation: rows left at status 1 are set to 2 and the cache is
            // filled from the database.
            instance.pauseInterruptedTasks();
        }
        return instance;
    }

    public void execSql(String sql, Object[] params) {
        database.execSQL(sql, params);
    }

    public Cursor rawQuery(String sql, String[] params) {
        return database.rawQuery(sql, params);
    }

    /**
     * With the cache, a match uses FolderTask.equals and any exception counts as no match. Without
     * it, pc_id and m_file_path decide.
     */
    public synchronized boolean hasTask(FolderTask pcTask) {
        if (cacheEnabled) {
            try {
                for (FolderTask t : loadAllTasks()) {
                    if (t.equals(pcTask)) {
                        return true;
                    }
                }
            } catch (Exception e) {

            }
            return false;
        }
        Cursor cursor = rawQuery("select count(*) from t_upload_task where pc_id=? and m_file_path=?",
                new String[]{pcTask.getPcId(), pcTask.getFilePath()});
        while (cursor.moveToNext()) {
            if (cursor.getInt(0) > 0) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    public void pauseInterruptedTasks() {
        execSql("update t_upload_task set status=? where status=?", new Object[]{2, 1});
        if (cacheEnabled) {
            // cachedTasks is still null on the first call, so loadAllTasks reads the table here.
            this.cachedTasks = loadAllTasks();
        }
    }

    /**
     * Writes only the row. Cached entries change only if they are the same objects the caller
     * passed in.
     */
    public synchronized boolean updateTask(FolderTask task) {
        execSql("update t_upload_task set pc_name=?,status=?,finish_time=?,pc_file_name=?,finish_length=? where pc_id=? and m_file_path=?",
                new Object[]{task.getPcName(), task.getStatus(), task.getFinishTime(), task.getPcFileName(), task.getFinishLength(), task.getPcId(), task.getFilePath()});
        return true;
    }

    public synchronized boolean insertTask(FolderTask task) {
        // Duplicates are not inserted; false tells the caller nothing was written.
        if (hasTask(task)) {
            return false;
        }
        execSql("insert into t_upload_task(pc_id,pc_name,status,pc_file_dir,pc_file_name,m_file_path,create_time,file_length,finish_length) values(?,?,?,?,?,?,?,?,?)",
                new Object[]{task.getPcId(), task.getPcName(), task.getStatus(), task.getPcFileDir(), task.getPcFileName(), task.getFilePath(),
                        task.getCreateTime(), task.getFileLength(), task.getFinishLength()});
        if (cacheEnabled) {
            cachedTasks.add(task);
        }
        return true;
    }

    public synchronized void insertTasks(List<FolderTask> tasks) {
        // Tasks already stored are skipped; the rest are inserted in one transaction.
        List<FolderTask> newTasks = new ArrayList<>();
        for (FolderTask task : tasks) {
            if (!hasTask(task)) {
                newTasks.add(task);
            }
        }
        if (newTasks.size() > 0) {
            // Rows go in batches of 80, giving 80 × 9 = 720 placeholders per statement. For
            // example, 170 new tasks give 170 / 80 = 2 plus a remainder of 10, so 3 statements of
            // 80, 80 and 10 rows.
            int limit = 80;
            int count = newTasks.size() / limit;
            if (newTasks.size() % limit > 0) {
                count++;
            }
            beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    // The end index is clamped, so the last batch may be shorter.
                    List<FolderTask> fileList = newTasks.subList(i * limit, Math.min(newTasks.size(), i * limit + limit));
                    String sqlParts = "";
                    // Nine values per row, in the same order as the column list of the insert.
                    Object[] params = new Object[fileList.size() * 9];
                    for (int j = 0; j < fileList.size(); j++) {
                        if (sqlParts.isEmpty()) {
                            sqlParts += "(?,?,?,?,?,?,?,?,?)";
                        } else {
                            sqlParts += ",(?,?,?,?,?,?,?,?,?)";
                        }
                        FolderTask task = fileList.get(j);
                        params[j * 9 + 0] = task.getPcId();
                        params[j * 9 + 1] = task.getPcName();
                        params[j * 9 + 2] = task.getStatus();
                        params[j * 9 + 3] = task.getPcFileDir();
                        params[j * 9 + 4] = task.getPcFileName();
                        params[j * 9 + 5] = task.getFilePath();
                        params[j * 9 + 6] = task.getCreateTime();
                        params[j * 9 + 7] = task.getFileLength();
                        params[j * 9 + 8] = task.getFinishLength();
                    }
                    execSql("insert into t_upload_task(pc_id,pc_name,status,pc_file_dir,pc_file_name,m_file_path,create_time,file_length,finish_length) values" + sqlParts,
                            params);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        // Sorted before appending; loadAllTasks sorts the whole cache again anyway.
        if (cacheEnabled) {
            Collections.sort(newTasks);
            cachedTasks.addAll(newTasks);
        }
    }

    public synchronized void deleteTask(FolderTask task) {
        execSql("delete from t_upload_task where pc_id=? and m_file_path=?",
                new String[]{task.getPcId(), task.getFilePath()});
        if (cacheEnabled) {
            // Removal from the cache relies on FolderTask.equals.
            cachedTasks.remove(task);
        }
    }

    public synchronized void deleteTasks(List<FolderTask> tasks) {
        // All deletes commit together in one transaction.
        beginTransaction();
        try {
            for (FolderTask task : tasks) {
                execSql("delete from t_upload_task where pc_id=? and m_file_path=?",
                        new String[]{task.getPcId(), task.getFilePath()});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        if (cacheEnabled) {
            cachedTasks.removeAll(tasks);
        }
    }

    /**
     * Status 2 is written both to the rows and to the passed objects, so cached entries that are
     * these same objects agree.
     */
    public synchronized void pauseTasks(List<FolderTask> tasks) {
        beginTransaction();
        try {
            for (FolderTask task : tasks) {
                execSql("update t_upload_task set status=2 where pc_id=? and m_file_path=?",
                        new Object[]{task.getPcId(), task.getFilePath()});
                task.setStatus(2);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same as pauseTasks, with status 3.
     */
    public synchronized void markTasksFailed(List<FolderTask> tasks) {
        beginTransaction();
        try {
            for (FolderTask task : tasks) {
                execSql("update t_upload_task set status=3 where pc_id=? and m_file_path=?",
                        new Object[]{task.getPcId(), task.getFilePath()});
                task.setStatus(3);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public Cursor queryAllTasks() {
        return rawQuery("select * from t_upload_task order by create_time", null);
    }

    /**
     * With a cache, returns a sorted copy, so callers can change the list without touching the
     * cache; a failed sort leaves the copy unsorted. Otherwise the table is read in create_time
     * order and then sorted.
     */
    public synchronized List<FolderTask> loadAllTasks() {
        if (cacheEnabled && this.cachedTasks != null) {
            try {
                Collections.sort(cachedTasks);
            } catch (Exception e) {

            }
            return new ArrayList<>(this.cachedTasks);
        }
        cachedTasks = new ArrayList<>();
        Cursor cursor = queryAllTasks();
        List<FolderTask> pcTasks = new ArrayList<>();
        while (cursor.moveToNext()) {
            FolderTask t = readTask(cursor, 0L);
            pcTasks.add(t);
        }
        cursor.close();
        Collections.sort(pcTasks);
        return pcTasks;
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Marking success before ending is what makes the batch commit instead of rolling back.
     */
    public void commitTransaction() {
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public List<FolderTask> getUnfinishedTasks() {
        List<FolderTask> tasks = loadAllTasks();
        List<FolderTask> result = new ArrayList<>();
        for (FolderTask task : tasks) {
            if (!task.isFinished()) {
                result.add(task);
            }
        }
        return result;
    }

    public List<FolderTask> getFinishedTasks() {
        List<FolderTask> tasks = loadAllTasks();
        List<FolderTask> result = new ArrayList<>();
        for (FolderTask task : tasks) {
            if (task.isFinished()) {
                result.add(task);
            }
        }
        return result;
    }

    /**
     * The cache lookup compares pc_id and path by value, and any exception, such as a null pc_id,
     * yields null. Without the cache only the first matching row is read.
     */
    public FolderTask findTaskByPcIdAndPath(String pcId, String filePath) {
        if (cacheEnabled) {
            try {
                for (FolderTask pcTask : loadAllTasks()) {
                    if (pcTask.getPcId().equals(pcId) && pcTask.getFilePath().equals(filePath)) {
                        return pcTask;
                    }
                }
            } catch (Exception e) {

            }
            return null;
        }
        Cursor cursor = rawQuery("select * from t_upload_task where pc_id=? and m_file_path=?", new String[]{pcId, filePath});
        FolderTask t = null;
        if (cursor.moveToNext()) {
            // Unlike loadAllTasks, unparsable times here become null rather than 0.
            t = readTask(cursor, null);
        }
        cursor.close();
        return t;
    }

    /** Numeric columns are read as strings; missing or unparsable lengths become 0, times {@code badTime}. */
    private static FolderTask readTask(Cursor cursor, Long badTime) {
        FolderTask t = new FolderTask();
        t.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        t.setPcId(cursor.getString(cursor.getColumnIndex("pc_id")));
        t.setPcName(cursor.getString(cursor.getColumnIndex("pc_name")));
        t.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        t.setPcFileDir(cursor.getString(cursor.getColumnIndex("pc_file_dir")));
        t.setPcFileName(cursor.getString(cursor.getColumnIndex("pc_file_name")));
        t.setFilePath(cursor.getString(cursor.getColumnIndex("m_file_path")));
        t.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        t.setFileLength(readLong(cursor, "file_length", 0L));
        t.setFinishLength(readLong(cursor, "finish_length", 0L));
        t.setCreateTime(readLong(cursor, "create_time", badTime));
        t.setFinishTime(readLong(cursor, "finish_time", badTime));
        return t;
    }

    private static Long readLong(Cursor cursor, String column, Long otherwise) {
        try {
            return Long.valueOf(cursor.getString(cursor.getColumnIndex(column)));
        } catch (Exception e) {
            return otherwise;
        }
    }
}
