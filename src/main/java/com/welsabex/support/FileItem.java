/*
 * One listing entry as a plain bean: the listing code fills it through setters, and views read it
 * through getters that render sizes, dates and extensions as text. Some fields carry two meanings,
 * so getFileCount and getFolderCount read the same two space fields a drive uses.
 */
package com.welsabex.support;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A file, folder or drive of a PC's listing (command 3/1). Types: 1 drive, 2 file, 3 folder,
 * 4 link to the parent folder. The date is the PC's text "yyyy-MM-dd HH:mm:ss". For a drive the
 * two space figures are its total and used bytes, for a folder the numbers of files and folders
 * in it. pcPath is the PC's name that the listing came from.
 */
public class FileItem {
    private String name;
    private String path;
    private String parentPath;
    private String date;
    private long length;
    private long totalSpace;
    private long usedSpace;
    private int type;

    /**
     * Below 1024 it prints plain bytes; otherwise it divides by 1024 until the value is below 1024
     * or the unit is TB, so 1536 gives "1.5 KB" and 1048576 gives "1.0 MB". The US locale keeps
     * the decimal point a dot.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    /**
     * Returns what setParentPath stored.
     */
    public String getPcPath() {
        return parentPath;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateText() {
        return date;
    }

    public long getLastModified() {
        try {
            // A null or badly formed date throws inside parse and yields 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public long getModified() {
        return getLastModified();
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getSize() {
        return length;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public void setUsedSpace(long usedSpace) {
        this.usedSpace = usedSpace;
    }

    /**
     * For a folder this holds the file count, kept in the field a drive uses for total space.
     */
    public long getFileCount() {
        return totalSpace;
    }

    public long getFolderCount() {
        return usedSpace;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** A drive shows its free and total space, anything else its size. */
    public String getSizeText() {
        if (type == 1) {
            // For example, total 1073741824 and used 536870912 give "512.0 MB / 1.0 GB".
            return formatSize(totalSpace - usedSpace) + " / " + formatSize(totalSpace);
        }
        return formatSize(length);
    }

    public String getSummary() {
        return getSizeText() + "   " + getDateText();
    }

    public String getExtension() {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // Returns the text after the last dot, so "a.tar.gz" gives "gz"; no dot, or a null name,
        // gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
