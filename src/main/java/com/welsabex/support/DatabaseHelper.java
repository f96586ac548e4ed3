/*
 * Opens or creates a SQLite database named PCControl.db at schema version 2 through one shared
 * helper object. On first creation it builds four tables: saved addresses with credentials and a
 * selection flag, scheduled tasks, and download and upload transfer records. On an upgrade it
 * creates only the two transfer tables. Each CREATE TABLE runs in its own try block, so one
 * failing statement does not stop the ones after it.
 */
package com.welsabex.support;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared instance, created lazily by getInstance and null until that first call.
     */
    public static DatabaseHelper instance;

    private DatabaseHelper(Context context){
        super(context, "PCControl.db",null,2);
    }

    /**
     * The first caller's Context builds the helper; later calls return the same object whatever
     * Context they pass.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (null == instance) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Returns null if getInstance has never been called.
     */
    public static DatabaseHelper getExistingInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // With NOT NULL ON CONFLICT FAIL, inserting a null into these columns stops that
            // statement, but changes it already made are kept and the enclosing transaction is not
            // rolled back; is_selected defaults to 0.
            String sqlTableAddress = "CREATE TABLE [t_user_address] (" +
                "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,[ip] VARCHAR(30) NOT NULL ON CONFLICT FAIL," +
                "[port] VARCHAR(10) NOT NULL ON CONFLICT FAIL,[name] VARCHAR(10) NOT NULL ON CONFLICT FAIL,"
                + "[password] VARCHAR(20) NOT NULL ON CONFLICT FAIL,"
                + "[is_selected] INTEGER NOT NULL DEFAULT (0)" + ")";
            db.execSQL(sqlTableAddress);

        } catch (Exception e) {
            String msg = e.getMessage();
        }
        try {
            // These columns use plain NOT NULL, so a violation aborts with SQLite's default
            // handling; exec_date is stored as text and type defaults to 0.
            final String sqlTable = "CREATE TABLE [t_scheduled_task] ("
                        + "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "[ip] VARCHAR(30) NOT NULL,"
                        + "[type] SMALLINT NOT NULL DEFAULT (0),"
                        + "[exec_date] VARCHAR(30) NOT NULL" + ")";
                db.execSQL(sqlTable);
        } catch (SQLException e) {
                        String msg = e.getMessage();
        }
        try {
                    // Status, both paths, create_time and file_length are required, while
                    // finish_time and md5 may stay null; lengths and times are stored as text.
                    String sqlTableDowanload = "CREATE TABLE [t_download_task] ("
                            + "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "[pc_id] VARCHAR(255) NOT NULL ON CONFLICT FAIL,"
                            + "[pc_name] VARCHAR(10) NOT NULL ON CONFLICT FAIL,"
                            + "[status] INTEGER NOT NULL ON CONFLICT FAIL,"
                            + "[pc_file_path] VARCHAR NOT NULL ON CONFLICT FAIL,"
                            + "[m_file_path] VARCHAR NOT NULL ON CONFLICT FAIL,"
                            + "[create_time] VARCHAR(50) NOT NULL,"
                            + "[finish_time] VARCHAR(50),"
                            + "[md5] VARCHAR(50)," //file md5
                            + "[file_length] VARCHAR(50) NOT NULL" //file length
                            + ")";
                    db.execSQL(sqlTableDowanload);

        } catch (Exception e) {
                String msg = e.getMessage();
        }
        try {
                // Same layout as the download table, but with a target directory, an optional file
                // name and an extra required finish_length column.
                String sqlTableUpload = "CREATE TABLE [t_upload_task] ("
                        + "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "[pc_id] VARCHAR(255) NOT NULL ON CONFLICT FAIL,"
                        + "[pc_name] VARCHAR(10) NOT NULL ON CONFLICT FAIL,"
                        + "[status] INTEGER NOT NULL ON CONFLICT FAIL,"
                        + "[pc_file_dir] VARCHAR NOT NULL ON CONFLICT FAIL,"
                        + "[pc_file_name] VARCHAR,"
                        + "[m_file_path] VARCHAR NOT NULL ON CONFLICT FAIL,"
                        + "[create_time] VARCHAR(50) NOT NULL,"
                        + "[finish_time] VARCHAR(50),"
                        + "[md5] VARCHAR(50)," //file md5
                        + "[file_length] VARCHAR(50) NOT NULL," //file length upload
                        + "[finish_length] VARCHAR(50) NOT NULL" //finish length upload
                        + ")";
                db.execSQL(sqlTableUpload);
            } catch (Exception e) {
                String msg = e.getMessage();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
        String str = oldVersion+","+newVersion;
        if (newVersion > oldVersion) {
            try {
                String sqlTableDowanload = "CREATE TABLE [t_download_task] ("
                         + "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                         + "[pc_id] VARCHAR(255) NOT NULL ON CONFLICT FAIL,"
                         + "[pc_name] VARCHAR(10) NOT NULL ON CONFLICT FAIL,"
                         + "[status] INTEGER NOT NULL ON CONFLICT FAIL,"
                         + "[pc_file_path] VARCHAR NOT NULL ON CONFLICT FAIL,"
                         + "[m_file_path] VARCHAR NOT NULL ON CONFLICT FAIL,"
                         + "[create_time] VARCHAR(50) NOT NULL,"
                         + "[finish_time] VARCHAR(50),"
                        + "[md5] VARCHAR(50)," //file md5
                        + "[file_length] VARCHAR(50) NOT NULL" //file length
                         + ")";
                db.execSQL(sqlTableDowanload);

            } catch (Exception e) {
                String msg = e.getMessage();
            }
            try {
                 String sqlTableUpload = "CREATE TABLE [t_upload_task] ("
                        + "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "[pc_id] VARCHAR(255) NOT NULL ON CONFLICT FAIL,"
                        + "[pc_name] VARCHAR(10) NOT NULL ON CONFLICT FAIL,"
                        + "[status] INTEGER NOT NULL ON CONFLICT FAIL,"
                        + "[pc_file_dir] VARCHAR NOT NULL ON CONFLICT FAIL,"
                        + "[pc_file_name] VARCHAR,"
                        + "[m_file_path] VARCHAR NOT NULL ON CONFLICT FAIL,"
                        + "[create_time] VARCHAR(50) NOT NULL,"
                        + "[finish_time] VARCHAR(50),"
                        + "[md5] VARCHAR(50)," //file md5
                        + "[file_length] VARCHAR(50) NOT NULL," //file length
                        + "[finish_length] VARCHAR(50) NOT NULL" //finish length
                        + ")";
                db.execSQL(sqlTableUpload);
            } catch (Exception e) {
                String msg = e.getMessage();
            }
        }

    }



}
