package com.welsabex.support;

/** A cloud backup as GET_BACKUP_URL returns it: url holds the archive's bytes in Base64. */
public class BackupInfo {
    public long id;
    public String url;
}
