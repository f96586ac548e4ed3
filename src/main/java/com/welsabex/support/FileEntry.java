package com.welsabex.support;

/**
 * An entry of a PC's listing, as FileServerClient builds it: a FileItem under the name the
 * listing code uses.
 */
public class FileEntry extends FileItem {
}
