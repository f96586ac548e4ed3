/*
 * Contract for file-backed bitmap storage by string key: look up a key's File, or write an
 * InputStream (with a progress listener) or a Bitmap under a key.
 */
package com.welsabex.support;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件缓存
 */
public interface BitmapFileStore {

    File getFile(String key);

    boolean saveStream(String key, InputStream is, IoUtils.ProgressListener l) throws IOException;

    boolean saveBitmap(String key, Bitmap bmp) throws IOException;
}
