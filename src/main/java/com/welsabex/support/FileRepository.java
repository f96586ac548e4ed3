package com.welsabex.support;

/**
 * Where a file list reads its folders from.
 */
public interface FileRepository {
    /** The PC could not list the folder. */
    class FileRepositoryException extends Exception {
    }
}
