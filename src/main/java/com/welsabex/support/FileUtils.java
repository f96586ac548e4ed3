/*
 * Classifies paths by file type and deletes or creates files and directories. Each is*Type check
 * passes a fixed list of extensions to hasExtension, which compares them with the lowercased
 * suffix from getExtension, so matching ignores case on both sides. The delete and directory
 * helpers work directly on java.io.File and share no state.
 */
package com.welsabex.support;

import java.io.File;

public class FileUtils {
    public static boolean isPresentation(String path) {
        return hasExtension(path, new String[]{"ppt", "dps", "pps", "pptx"});
    }

    public static boolean isPdf(String path) {
        return hasExtension(path, new String[]{"pdf"});
    }

    public static boolean isAudio(String path) {
        return hasExtension(path, new String[]{"mp3", "flac", "mp5", "wav"});
    }

    // Returns 1 if the file was deleted, -1 otherwise.
    public static int deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return -1;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file.delete() ? 1 : -1;
        }
        return -1;
    }

    public static boolean isText(String path) {
        return hasExtension(path, new String[]{"txt"});
    }

    public static boolean isArchive(String path) {
        return hasExtension(path, new String[]{"zip", "rar", "7z", "7-zip", "iso", "jar", "tar", "gz", "z"});
    }

    public static String getExtension(String path) {
        // With no dot the result is "", which matches none of the extension lists, so every
        // is*Type check returns false.
        if (path.lastIndexOf(".") == -1) {
            return "";
        }
        // Takes everything after the last dot, lowercased; for example "Report.Final.PDF" gives
        // "pdf".
        return path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
    }

    public static boolean makeDirs(String dir) {
        // File.mkdirs returns false when the directory already exists, so false does not always
        // mean failure.
        return new File(dir).mkdirs();
    }

    public static boolean isApk(String path) {
        return hasExtension(path, new String[]{"apk"});
    }

    private static boolean hasExtension(String path, String[] extensions) {
        String suffix = FileUtils.getExtension(path);
        for (String wanted : extensions) {
            // Only exact matches count, so "tar.gz" yields "gz", which isArchive accepts.
            if (!wanted.toLowerCase().equals(suffix)) continue;
            return true;
        }
        return false;
    }

    public static void deleteRecursively(File file, boolean deleteDir) {
        // Anything but an existing directory is left untouched.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles();
        // listFiles returns null on an I/O error, and the method then stops without deleting
        // anything.
        if (files == null) {
            return;
        }

        for (File child : files) {
            if (child.isFile()) {
                child.delete();
                continue;
            }
            if (!child.isDirectory()) continue;
            // Subdirectories always pass true so that each is removed once emptied; deleteDir only
            // governs the top directory.
            FileUtils.deleteRecursively(child, true);
        }
        if (deleteDir) {
            file.delete();
        }
    }

    public static boolean isVideo(String path) {
        return hasExtension(path, new String[]{"mp4", "rmvb", "mkv", "avi", "wmv", "flv", "swf", "3gp", "rm", "3g2", "wmp", "wm", "amv"});
    }

    public static boolean isWord(String path) {
        return hasExtension(path, new String[]{"doc", "wps", "docx"});
    }

    public static boolean isImage(String path) {
        return hasExtension(path, new String[]{"bmp", "jpg", "png", "gif", "jpeg", "jpe", "jfif", "tif", "tiff", "dib"});
    }

    public static boolean isSpreadsheet(String path) {
        return hasExtension(path, new String[]{"xls", "et", "xlt", "xlsx", "xlsm"});
    }
}
