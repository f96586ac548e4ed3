package com.welsabex.support;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Bytes to be read.
 */
public interface SourceStream extends Closeable {

    /**
     * @return true if the bytes still to be read begin with prefix
     */
    boolean startsWith(byte[] prefix);

    void skip(long byteCount);

    /**
     * Reads all that is left as text.
     */
    String readString(Charset charset);

    InputStream inputStream();

    @Override
    void close();
}
