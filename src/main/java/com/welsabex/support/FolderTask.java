/*
 * Models one upload row as a mutable bean: setters fill it from the table or through the
 * constructor, and the UI reads it through many alias getters that return the same few fields.
 * Status and sub-status together drive the status text, where a nonzero sub-status on an
 * unfinished task takes priority. equals and hashCode follow the table's identity of PC id and
 * phone path, and compareTo orders the rows for display.
 */
package com.welsabex.support;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.pw.pccontrol.activity.task.FileTasksManager;

import java.util.Date;
import java.util.Locale;

/**
 * An upload task: one phone file sent to a folder on a PC, a row of t_upload_task whose identity
 * is pc_id plus m_file_path. Status: 1 running, 2 waiting, 3 stopped, 4 finished, 6 file missing.
 * The sub-status is the last error code of UploadThread (0 none).
 */
public class FolderTask implements TaskInfo, Comparable<FolderTask> {
    private long id;
    private String pcId;
    private String pcName;
    /**
     * New tasks start waiting (2) with no error (0).
     */
    private int status = 2;
    private int subStatus = 0;
    private String pcFileDir;
    private String pcFileName;
    private String subPath;
    private String filePath;
    private String md5;
    /**
     * The default of 0 keeps progress, size and sort math working on a fresh task.
     */
    private Long fileLength = 0L;
    private Long finishLength = 0L;
    private Long createTime = 0L;
    private Long finishTime = 0L;

    public FolderTask() {
    }

    /**
     * The name to save under is left unset, so getMode reports 0 until setPcFileName changes it.
     */
    public FolderTask(Integer status, Long createTime, String pcId, String pcName, long fileLength, String pcFileDir, String localPath) {
        setStatus(status);
        setCreateTime(createTime);
        setPcId(pcId);
        setPcName(pcName);
        setFileLength(fileLength);
        setPcFileDir(pcFileDir);
        setFilePath(localPath);
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPcId() {
        return pcId;
    }

    public void setPcId(String pcId) {
        this.pcId = pcId;
    }

    public String getPcName() {
        return pcName;
    }

    public void setPcName(String pcName) {
        this.pcName = pcName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Only status 4 counts as finished; compareTo uses this to sort finished tasks last.
     */
    public boolean isFinished() {
        return status == 4;
    }

    /** Stopped by the user or refused: the row shows it as paused. */
    public boolean isPaused() {
        return status == 3;
    }

    /**
     * Writes the same field as setSubStatus; getState reads it back.
     */
    public void setStatusIndex(int code) {
        this.subStatus = code;
    }

    public void setSubStatus(int code) {
        this.subStatus = code;
    }

    public int getState() {
        return subStatus;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLocalFilePath() {
        return filePath;
    }

    public String getLocalPath() {
        return filePath;
    }

    /** The phone file's name, which the upload sends as the name to save under. */
    public String getName() {
        // Returns everything after the last '/', so "/sdcard/a/b.txt" gives "b.txt"; a path
        // without '/' is returned whole.
        return filePath == null ? "" : filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    @Override
    public String getFileName() {
        return getName();
    }

    public String getLocalName() {
        return getName();
    }

    public String getPcFileDir() {
        return pcFileDir;
    }

    public void setPcFileDir(String pcFileDir) {
        this.pcFileDir = pcFileDir;
    }

    public String getBasePath() {
        return pcFileDir;
    }

    public String getDirectory() {
        return pcFileDir;
    }

    public String getRemoteDir() {
        return pcFileDir;
    }

    public String getPcDirectory() {
        return pcFileDir;
    }

    /**
     * Returns the PC folder, the same field as getPcFileDir.
     */
    @Override
    public String getProgressText() {
        return pcFileDir;
    }

    public String getSubPath() {
        return subPath;
    }

    public String getPcFileName() {
        return pcFileName;
    }

    public void setPcFileName(String pcFileName) {
        this.pcFileName = pcFileName;
    }

    public void setRemoteName(String name) {
        this.pcFileName = name;
    }

    public String getRemoteName() {
        return pcFileName;
    }

    public String getSaveName() {
        return pcFileName;
    }

    public String getFolderName() {
        return pcFileName;
    }

    /** 0 while the PC keeps the phone's name, 1 once it saved the file under another name. */
    public int getMode() {
        // For example, phone file "b.txt" saved by the PC as "b(1).txt" gives 1.
        return pcFileName == null || pcFileName.equals(getName()) ? 0 : 1;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Long getFileLength() {
        return fileLength;
    }

    public void setFileLength(Long fileLength) {
        this.fileLength = fileLength;
    }

    public long getTotalSize() {
        return fileLength;
    }

    public Long getFinishLength() {
        return finishLength;
    }

    public void setFinishLength(Long finishLength) {
        this.finishLength = finishLength;
    }

    public void setTransferred(long transferred) {
        this.finishLength = transferred;
    }

    public int getProgress() {
        // Multiplies before dividing so the integer percent comes out right, e.g. 512 of 2048
        // gives 25; an empty file gives 0.
        return fileLength == 0 ? 0 : (int) (finishLength * 100 / fileLength);
    }

    public String getBytesText() {
        // formatSize is FileItem's, reached through FileEntry.
        return FileEntry.formatSize(finishLength) + " / " + FileEntry.formatSize(fileLength);
    }

    @Override
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String getCreateTimeText() {
        return createTime == null ? "-" : DateFormatUtil.formatDefault(new Date(createTime));
    }

    public Long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Long finishTime) {
        this.finishTime = finishTime;
    }

    @Override
    public Long getModifiedTime() {
        return finishTime;
    }

    @Override
    public String getModifiedTimeText() {
        // Null and the default 0 both show "-".
        return finishTime == null || finishTime == 0L ? "-" : DateFormatUtil.formatDefault(new Date(finishTime));
    }

    @Override
    public String getSizeText() {
        return FileEntry.formatSize(fileLength);
    }

    public String getDescription() {
        return getBytesText();
    }

    public String getSummary() {
        return pcId + ": " + pcFileDir;
    }

    public String getExtra() {
        return getCreateTimeText();
    }

    public String getThreadText() {
        return pcId;
    }

    public String getSpeedText() {
        // The speed comes from FileTasksManager for this task; only its number is formatted, and
        // the speed_unit string is appended.
        return FileEntry.formatSize(FileTasksManager.getInstance().getUploadSpeed(this)) + WpApplication.getInstance().getString(R.string.speed_unit);
    }

    public String getStatusText() {
        WpApplication app = WpApplication.getInstance();
        // A nonzero sub-status overrides the status text unless the task is finished; any code
        // other than 1, 2, 3, 6 and 7 reads as canceling.
        if (status != 4 && subStatus != 0) {
            switch (subStatus) {
                case 1: return app.getString(R.string.msg_paused);
                case 2: return app.getString(R.string.msg_pending);
                case 3: return app.getString(R.string.msg_failed);
                case 6: return app.getString(R.string.msg_finished);
                case 7: return app.getString(R.string.msg_cancled);
                default: return app.getString(R.string.msg_canceling);
            }
        }
        switch (status) {
            case 1: return app.getString(R.string.status_paused);
            // A waiting task shows pending only while ConnectTestManager lists its PC id, and
            // offline otherwise.
            case 2: return app.getString(ConnectTestManager.getInstance().containsName(pcId) ? R.string.status_pending : R.string.status_offline);
            case 3: return app.getString(R.string.status_failed);
            case 4: return app.getString(R.string.status_finished);
            case 6: return app.getString(R.string.file_nofind);
            // Status 5 and any other unlisted value give empty text.
            default: return "";
        }
    }

    /** Remaining time at the given speed in B/s, "99:59:59" at speed 0. */
    public static String formatRemainingTime(FolderTask task, long speed) {
        // Guards the division below; a speed of 0 gives the fixed maximum text.
        if (speed == 0) {
            return "99:59:59";
        }
        // For example, 10000 bytes in total, 4000 done and a speed of 100 give 60 seconds,
        // "00:01:00"; hours are not capped, so 360000 seconds prints "100:00:00".
        long seconds = (task.getTotalSize() - task.getFinishLength()) / speed;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || FolderTask.class != o.getClass()) return false;
        FolderTask other = (FolderTask) o;
        // Only the PC id and the phone path count, so a copy reloaded from the table equals the
        // running task whatever its progress or status.
        return (pcId == null ? other.pcId == null : pcId.equals(other.pcId))
                && (filePath == null ? other.filePath == null : filePath.equals(other.filePath));
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, which keeps hash-based sets and maps
        // consistent.
        return 31 * (pcId == null ? 0 : pcId.hashCode()) + (filePath == null ? 0 : filePath.hashCode());
    }

    /** Unfinished before finished; unfinished by create time, finished by finish time; then name. */
    @Override
    public int compareTo(FolderTask another) {
        if (isFinished() != another.isFinished()) {
            return isFinished() ? 1 : -1;
        }
        // Compares the long difference by its sign instead of casting it to int, which could
        // overflow for times far apart.
        long delta = isFinished() ? finishTime - another.finishTime : createTime - another.createTime;
        if (delta != 0) {
            return delta > 0 ? 1 : -1;
        }
        // Ties fall to the file name, ignoring case.
        return getName().compareToIgnoreCase(another.getName());
    }

    @Override
    public String toString() {
        // Shows the row id, the status and the two identity fields.
        return "FolderTask [_id=" + id + ", status=" + status + ", pc_id=" + pcId + ", pc_file_dir=" + pcFileDir
                + ", m_file_path=" + filePath + "]";
    }
}
