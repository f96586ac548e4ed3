package com.welsabex.support;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

/**
 * A sink where you can write bytes, strings, and other data types.
 */
public interface ByteSink2 extends RecordSink, WritableByteChannel {

    @Override
    void flush() throws IOException;

    /**
     * Returns this sink's internal byte buffer.
     */
    Buffer buffer2();

    ByteSink2 writeDecimalLong(long v);

    ByteSink2 emit();

    ByteSink2 write2(byte[] source);

    ByteSink2 writeUtf8(String string);

    ByteSink2 writeRange(byte[] source, int offset, int byteCount);

    ByteSink2 writeByte(int b);

    ByteSink2 writeShort(int s);

    ByteSink2 writeInt(int i);
}
