/*
 * Wraps one File and passes byte reads and writes to FileUtils helpers; the file reference is
 * fixed at construction.
 */
package com.welsabex.support;

import com.welsabex.utils.FileUtils;

import java.io.File;

public class FileHolder {

    private File file;

    public FileHolder(File file) {
        this.file = file;
    }


    public boolean writeBytes(byte[] bytes) {
        return FileUtils.writeBytesLocked(file, bytes);
    }


    public File getFile() {
        return file;
    }

    public byte[] readBytes() {
        return FileUtils.readFileBytesLocked(file);
    }

}
