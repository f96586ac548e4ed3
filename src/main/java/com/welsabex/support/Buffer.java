package com.welsabex.support;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Bytes in memory, held in pooled segments: written at the end, read from the front.
 */
public final class Buffer implements SourceStream {

    Segment head;
    long size;

    public Buffer write(byte[] source) {
        int offset = 0;
        while (offset < source.length) {
            Segment tail = writableSegment();
            int n = Math.min(source.length - offset, Segment.SIZE - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, n);
            tail.limit += n;
            offset += n;
        }
        size += source.length;
        return this;
    }

    private Segment writableSegment() {
        if (head == null) {
            head = SegmentPool.take();
            head.next = head;
            head.prev = head;
            return head;
        }
        Segment tail = head.prev;
        if (tail.limit == Segment.SIZE || !tail.owner || tail.shared) {
            tail = tail.push(SegmentPool.take());
        }
        return tail;
    }

    /**
     * @return the number of bytes read, or -1 if the buffer is empty
     */
    public int read(byte[] sink, int offset, int byteCount) {
        if (size == 0) {
            return -1;
        }
        Segment s = head;
        int n = Math.min(byteCount, s.limit - s.pos);
        System.arraycopy(s.data, s.pos, sink, offset, n);
        s.pos += n;
        size -= n;
        if (s.pos == s.limit) {
            head = s.pop();
            SegmentPool.recycle(s);
        }
        return n;
    }

    @Override
    public boolean startsWith(byte[] prefix) {
        if (size < prefix.length) {
            return false;
        }
        Segment s = head;
        int pos = s.pos;
        for (byte b : prefix) {
            while (pos == s.limit) {
                s = s.next;
                pos = s.pos;
            }
            if (s.data[pos++] != b) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void skip(long byteCount) {
        byte[] skipped = new byte[(int) Math.min(byteCount, Segment.SIZE)];
        while (byteCount > 0 && size > 0) {
            byteCount -= read(skipped, 0, (int) Math.min(byteCount, skipped.length));
        }
    }

    @Override
    public String readString(Charset charset) {
        byte[] bytes = new byte[(int) size];
        int offset = 0;
        while (offset < bytes.length) {
            offset += read(bytes, offset, bytes.length - offset);
        }
        return new String(bytes, charset);
    }

    @Override
    public InputStream inputStream() {
        return new InputStream() {
            @Override
            public int read() {
                byte[] one = new byte[1];
                return Buffer.this.read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                return len == 0 ? 0 : Buffer.this.read(b, off, len);
            }

            @Override
            public int available() {
                return (int) Math.min(size, Integer.MAX_VALUE);
            }
        };
    }

    @Override
    public void close() {
    }
}
