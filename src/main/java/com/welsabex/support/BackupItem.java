package com.welsabex.support;

/** A cloud backup as LIST_BACKUP_URL lists it; checked is the list's own selection state. */
public class BackupItem {
    public long id;
    public String comment;
    public long createTime;
    public transient boolean checked;

    public CreateTimeRecord getCreateTimeRecord() {
        if (createTime <= 0) {
            return null;
        }
        CreateTimeRecord record = new CreateTimeRecord();
        record.createTime = createTime;
        return record;
    }
}
