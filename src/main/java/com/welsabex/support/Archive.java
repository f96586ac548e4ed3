package com.welsabex.support;

import java.util.ArrayList;
import java.util.List;

/**
 * A backup archive: its note (path), when it was made, and the backed-up files with their content.
 * It is stored as JSON (ShareUtils.createArchive / parseArchive).
 */
public class Archive {
    public String path;
    public long time;
    public List<Entry> files = new ArrayList<>();

    public static class Entry {
        /** Absolute path the file was read from and is restored to. */
        public String path;
        /** File content in Base64. */
        public String data;
    }
}
