package com.welsabex.support;

/**
 * What the finished-task list shows of a download task (DownloadTask) or an upload task
 * (FolderTask).
 */
public interface TaskInfo {
    String getFileName();

    String getSizeText();

    Long getModifiedTime();

    String getModifiedTimeText();

    /** The task's place on the PC: the remote file of a download, the remote folder of an upload. */
    String getProgressText();

    String getCreateTimeText();

    Long getCreateTime();
}
