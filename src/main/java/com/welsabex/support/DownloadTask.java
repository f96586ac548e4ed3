/*
 * Models one file transfer between a PC and the phone: a numeric status code, the remote path and
 * PC id, the local path, sizes and timestamps. Setters derive display text as they store values.
 * The local path sets the file name, the size sets the size text and reads the local file's length
 * for progress, and times become formatted strings. Status codes map to localized labels, and for
 * some codes PC reachability from ConnectTestManager decides the label. Equality covers only the
 * PC and the remote path, while ordering puts unfinished tasks first.
 */
package com.welsabex.support;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.pw.pccontrol.activity.task.FileTasksManager;

import java.io.File;
import java.util.Date;

public class DownloadTask implements Comparable<DownloadTask>, TaskInfo {

    private long fileSize;

    private Long taskId;
    private String fileName = "";
    private String pcId;
    private Long modifiedTime=Long.valueOf(0L);
    private String modifiedText;

    private Long createTime;
    private String createTimeText;
    /**
     * Defaults to 2, which getStatusText shows as pending or offline depending on whether the PC
     * is reachable.
     */
    private Integer status = 2;
    private String sizeText ;
    private long downloadedBytes = 0L;
    private String pcName;
    private String localFilePath;
    private String statusText = "";

    public DownloadTask() {}

    /**
     * setLocalFilePath must run before setFileSize, because setFileSize opens the local file by
     * path to read how much is already downloaded, and a null path there would make new File
     * throw.
     */
    public DownloadTask(Integer status, Long createTime, String pcId, String pcName, long fileSize, String pcFilePath, String localFilePath) {
        setStatus(status);
        setLocalFilePath(localFilePath);
        setCreateTime(createTime);
        setPcId(pcId);
        setPcName(pcName);
        setFileSize(fileSize);
        setPcFilePath(pcFilePath);
    }

    public boolean isFinished() {
        // Code 4 is the finished state, and compareTo uses it to split the list.
        return getStatus()==4;
    }

    private String pcDirectory;
    private String progressText = "";
    /**
     * The percent is truncated to an integer, e.g. 512 of 2048 bytes gives 25. A zero total size
     * gives 0 rather than dividing by zero. The progress text pairs both sizes as formatted by
     * FileItem.
     */
    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
        if(getTotalSize() != 0)
            progressPercent = (int)(downloadedBytes * 100 / getTotalSize());
        else
            progressPercent = 0;
        progressText =  (FileItem.formatSize(downloadedBytes) + " / " + FileItem.formatSize(getTotalSize()));
    }
    public void setPcDirectory(String pcDirectory) {
        this.pcDirectory = pcDirectory;
    }
    public String getProgressText() {
        return pcFilePath;
    }

    private String pcFilePath;
    @Override
    public String getSizeText() {
        return sizeText;
    }
    /**
     * 返回状态 包含是否在线信息
     * @return
     */
    public String getStatusText() {
        // Codes 1 and 2 look up pcId in ConnectTestManager, so a task whose PC is not connected
        // reads as offline instead of paused or pending. Codes 3–8 map directly, and any other
        // value gives an empty string. The result is also cached in statusText.
        switch (status) {
            case 1:
                if (ConnectTestManager.getInstance().containsName(pcId)) {
                    statusText = WpApplication.getInstance().getString(R.string.status_paused);
                } else {
                    statusText = WpApplication.getInstance().getString(R.string.status_offline);
                }
                break;
            case 2:
                if (ConnectTestManager.getInstance().containsName(pcId)) {
                    statusText = WpApplication.getInstance().getString(R.string.status_pending);
                } else {
                    statusText = WpApplication.getInstance().getString(R.string.status_offline);
                }
                break;
            case 3:
                statusText = WpApplication.getInstance().getString(R.string.status_failed);
                break;
            case 4:
                statusText = WpApplication.getInstance().getString(R.string.status_finished);
                break;
            case 5:
                statusText = WpApplication.getInstance().getString(R.string.status_downloading);
                break;
            case 6:
                statusText = WpApplication.getInstance().getString(R.string.status_uploading);
                break;
            case 7:
                statusText = WpApplication.getInstance().getString(R.string.status_canceling_upload);
                break;
            case 8:
                statusText = WpApplication.getInstance().getString(R.string.status_canceling_download);
                break;
            default:
                statusText = "";
                break;
        }
        return statusText;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    /**
     * Returns the sizes text built by setDownloadedBytes, which stays empty until that method
     * runs.
     */
    public String getProgressValue() {
        return progressText;
    }

    public Integer getStatus() {
        return status;
    }

    public String getPcId() {
        return pcId;
    }

    private int progressPercent = 0;

    public int getProgressPercent() {
        return progressPercent;
    }

    @Override
    public Long getModifiedTime() {
        return modifiedTime;
    }

    @Override
    public String getModifiedTimeText() {
        return modifiedText;
    }

    /**
     * Zero means no modification time and shows "-", while any other value is formatted as a date.
     * modifiedText stays null until this is called, even though modifiedTime starts at 0.
     */
    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
        if(modifiedTime == 0L)
            this.modifiedText = "-";
        else
            this.modifiedText = DateFormatUtil.formatDefault(new Date(modifiedTime));
    }

    /**
     * Derives the file name from the text after the last "/", e.g. "/sdcard/Download/a.txt" gives
     * "a.txt", and a path without "/" is used whole. A null or empty path leaves the previous
     * name.
     */
    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
        if(!StringUtils.isEmpty(localFilePath))
        try {
           setFileName(localFilePath.substring(localFilePath.lastIndexOf("/") + 1));
        } catch (Exception e) {
           setFileName("");
        }
    }

    /**
     * Stores the size before calling setDownloadedBytes so the percent uses the new total. The
     * downloaded count comes from the local file's current length, which File.length reports as 0
     * when the file does not exist.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
        setDownloadedBytes(new File(getLocalFilePath()).length());
        setSizeText(FileItem.formatSize(fileSize));
    }

    public String getCreateTimeValue() {
        return createTimeText;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public long getTotalSize() {
        return fileSize;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public Long getCreateTime() {
        return createTime;
    }

    /**
     * Requires a non-null time, since the value is unboxed to build the Date.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
        this.createTimeText = DateFormatUtil.formatDefault(new Date(createTime));
    }

    public String getPcName() {
        return pcName;
    }


    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setPcId(String pcId) {
        this.pcId = pcId;
    }

    public void setPcName(String senderName) {
        this.pcName = senderName;
    }

    public void setSizeText(String formatSize) {
        this.sizeText = formatSize;
    }

    /**
     * Codes 5 to 8 count as transferring, including the two canceling states.
     */
    public boolean isTransferring(){
        return getStatus() == 5 || getStatus() == 6 || getStatus() == 7 || getStatus() == 8;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;

    }

    public void setPcFilePath(String pcFilePath){
        this.pcFilePath = pcFilePath;
    }
    @Override
    public String toString() {
        return "DownloadTask [_id=" + taskId + ", status=" + status
                + ", pc_id=" + pcId + ", pc_name=" + pcName
                + ", pc_file_path=" + pcFilePath + ", m_file_path="
                + localFilePath + ", create_time=" + createTime + "]";
    }

    private String statusMessage = "";

    public int getStatusIndex() {
        return statusIndex;
    }

    /**
     * statusIndex is a code separate from status, with its own message set that adds 9 for
     * converting. Unknown values clear the message, and getState returns this index, not status.
     */
    public void setStatusIndex(int statusIndex) {
        this.statusIndex = statusIndex;
        switch(statusIndex){
            case 1:
                setStatusMessage( WpApplication.getInstance().getString(R.string.msg_paused));
                break;
            case 2:
                setStatusMessage( WpApplication.getInstance().getString(R.string.msg_pending));
                break;
            case 3:
                setStatusMessage( WpApplication.getInstance().getString(R.string.msg_failed));
                break;
            case 4:
                setStatusMessage( WpApplication.getInstance().getString(R.string.msg_finished));
                break;
            case 5:
                setStatusMessage( WpApplication.getInstance().getString(R.string.msg_downloading));
                break;
            case 6:
                setStatusMessage( WpApplication.getInstance().getString(R.string.msg_uploading));
                break;
            case 7:
                setStatusMessage( WpApplication.getInstance().getString(R.string.msg_cancled));
                break;
            case 8:
                setStatusMessage( WpApplication.getInstance().getString(R.string.msg_canceling));
                break;
            case 9:
                setStatusMessage( WpApplication.getInstance().getString(R.string.msg_converting));
                break;
            default:
                setStatusMessage("");
        }
    }

    private int statusIndex = 0;

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Identity is the remote path plus the PC id only, so two tasks for the same PC file are equal
     * whatever their status or local path. hashCode uses the same two fields so the two stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (DownloadTask.class != o.getClass())
            return false;
        DownloadTask other = (DownloadTask) o;
         if (pcFilePath == null) {
            if (other.pcFilePath != null) return false;
        } else if (!pcFilePath.equals(other.pcFilePath))
            return false;
        if (pcId == null) {
            if (other.pcId != null) return false;
        } else if (!pcId.equals(other.pcId))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
         result = prime * result
                + ((pcFilePath == null) ? 0 : pcFilePath.hashCode());
        result = prime * result + ((pcId == null) ? 0 : pcId.hashCode());
        return result;
    }

    /**
     * Sorts unfinished tasks before finished ones and places any task after null. Finished tasks
     * are ordered by modification time and unfinished ones by creation time, oldest first, with a
     * case-insensitive file name breaking ties.
     */
    @Override
    public int compareTo(DownloadTask another) {
        if(another == null) return 1;
        if(isFinished() && !another.isFinished()) return 1;
        if(!isFinished() && another.isFinished()) return -1;
        if(isFinished() && another.isFinished()){
         if(getModifiedTime() - another.getModifiedTime() > 0)
            return 1;
        if(getModifiedTime() -  another.getModifiedTime() < 0)
            return -1;
         return getFileName().compareToIgnoreCase(another.getFileName());
        }
        if(getCreateTime() -  another.getCreateTime() > 0)
            return 1;
        if(getCreateTime() -  another.getCreateTime() < 0)
            return -1;
        return getFileName().compareToIgnoreCase(another.getFileName());
    }

    /**
     * 获取累计剩余时间
     *
     * @param downloadSpeed 单位：字节 b/s
     * @return
     */
    public static String formatRemainingTime(DownloadTask downloadTask, long downloadSpeed) {
        // Remaining bytes divided by the speed gives whole seconds, e.g. 10,000,000 bytes left at
        // 2,000 B/s is 5,000 s, shown as "01:23:20". A zero speed returns the fixed "99:59:59"
        // instead of dividing by zero, and hours above 99 print in full.
        String remainTime;
        if (downloadSpeed == 0) {
            remainTime = "99:59:59";
        } else {
            long total_len = downloadTask.getTotalSize() - downloadTask.getDownloadedBytes();
            long total_time = total_len / downloadSpeed;
            int total_hour = (int) (total_time / 3600);
            int total_minute = (int) ((total_time % 3600) / 60);
            int total_second = (int) ((total_time % 3600) % 60);
            if (total_hour < 10) {
                remainTime = "0" + total_hour;
            } else {
                remainTime = total_hour + "";
            }
            remainTime += ":";
            if (total_minute < 10) {
                remainTime += "0" + total_minute;
            } else {
                remainTime += total_minute;
            }
            remainTime += ":";
            if (total_second < 10) {
                remainTime += "0" + total_second;
            } else {
                remainTime += total_second;
            }
        }
        return remainTime;
    }

    @Override
    public String getCreateTimeText() {
        return createTimeText;
    }

    public String getModifiedText() {
        return modifiedText;
    }

    public String getFilePath() {
        return localFilePath;
    }

    /** The file's path on the PC, which the download requests. */
    public String getRemotePath() {
        return pcFilePath;
    }

    public int getState() {
        return statusIndex;
    }

    /** The phone folder the file is saved in. */
    public String getDirectory() {
        // Returns null when the path has no parent part, and the File constructor throws for a
        // null path.
        return new File(localFilePath).getParent();
    }

    public String getSpeedText() {
        // Looks up this task's speed in FileTasksManager on every call, then formats it with the
        // localized unit appended.
        return FileItem.formatSize(FileTasksManager.getInstance().getDownloadSpeed(this)) + WpApplication.getInstance().getString(R.string.speed_unit);
    }

    public String getThreadText() {
        return pcId;
    }
}
