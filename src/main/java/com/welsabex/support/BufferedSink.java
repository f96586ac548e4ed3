package com.welsabex.support;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

/**
 * A sink where you can write bytes, strings, and other data types.
 */
public interface BufferedSink extends RecordSink, WritableByteChannel {

    @Override
    void flush() throws IOException;

    /**
     * Returns this sink's internal byte buffer.
     */
    Buffer buffer();

    BufferedSink writeDecimalLong(long v);

    BufferedSink emit();

    BufferedSink write(byte[] source);

    BufferedSink writeUtf8(String string);

    BufferedSink writeRange(byte[] source, int offset, int byteCount);

    BufferedSink writeByte(int b);

    BufferedSink writeShort(int s);

    BufferedSink writeInt(int i);
}
