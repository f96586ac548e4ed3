/*
 * The contract for a closable, flushable sink that appends a given count from a Buffer and exposes
 * its own Buffer, with close redeclared without IOException.
 */
package com.welsabex.support;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface RecordSink extends Closeable, Flushable {
    void append(Buffer buffer, long count);

    @Override
    void close();

    @Override
    void flush() throws IOException;

    Buffer getBuffer();
}
