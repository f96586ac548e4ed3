/*
 * Immutable byte string that reuses the data arrays of a buffer's segments instead of copying
 * them. segments holds each array, and directory holds two parallel halves: running end offsets,
 * then each segment's start position inside its array. Lookups binary-search the offsets to find a
 * segment, and the text and transform methods first copy everything into one contiguous ByteString
 * and delegate to it.
 */
package com.welsabex.support;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
    final transient byte[][] segments;
    /**
     * For n segments, entries 0..n-1 are running byte totals and entries n..2n-1 are start
     * positions. Example: readable lengths 10 and 6 with byteCount 12 give totals 10 and 12, the
     * last capped at byteCount.
     */
    final transient int[] directory;

    SegmentedByteString(Buffer buffer, int byteCount) {
        super(null);
        Util.checkOffsetAndCount(buffer.size, 0L, byteCount);
        int pos = 0;
        Segment s = buffer.head;
        int segmentCount = 0;
        // The first pass only counts how many segments cover byteCount; an empty segment inside
        // that range raises an AssertionError.
        while (pos < byteCount) {
            if (s.limit != s.pos) {
                // pos means offset here
                pos += s.limit - s.pos;
                segmentCount++;
                s = s.next;
            } else {
                throw new AssertionError("s.limit == s.pos");
            }
        }
        segments = new byte[segmentCount][];
        directory = new int[(segmentCount * 2)];
        Segment s2 = buffer.head;
        int p = 0;
        pos = 0;
        while (p < byteCount) {
            segments[pos] = s2.data;
            p += s2.limit - s2.pos;
            if (p > byteCount) {
                p = byteCount;
            }
            directory[pos] = p;
            directory[segments.length + pos] = s2.pos;
            // Each referenced segment is flagged shared, since its array now also backs this
            // string.
            s2.shared = true;
            pos++;
            s2 = s2.next;
        }
    }

    /**
     * Serialization writes a contiguous ByteString instead, because both segment fields are
     * transient.
     */
    private Object writeReplace() {
        return toByteString();
    }

    private int segmentIndex(int pos) {
        // Searches the totals for pos + 1 and turns a miss into its insertion point. With totals
        // 10 and 12: pos 9 searches 10 and finds index 0; pos 10 searches 11, misses, and yields
        // 1.
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i < 0 ? i ^ -1 : i;
    }

    private ByteString toByteString() {
        return new ByteString(toByteArray());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equal to any ByteString of the same size whose bytes match, whether contiguous or
        // segmented.
        return (!(o instanceof ByteString) || ((ByteString) o).size() != size() || !rangeEquals(0, (ByteString) o, 0, size()))
                ? false
                : true;
    }

    @Override
    public int hashCode() {
        // A cached 0 means not yet computed, so a string whose hash really is 0 is rehashed on
        // every call.
        int result = hash;
        if (result != 0) {
            return result;
        }
        // Hashes the bytes in order as result * 31 + byte, starting from 1, walking each segment's
        // array from its start position for (end - start) bytes.
        int result2 = 1;
        int start = 0;
        int length = segments.length;
        for (int s = 0; s < length; s++) {
            byte[] segment = segments[s];
            int p = directory[length + s];
            int end = directory[s];
            int limit = (end - start) + p;
            for (int pos = p; pos < limit; pos++) {
                result2 = (result2 * 31) + segment[pos];
            }
            start = end;
        }
        hash = result2;
        return result2;
    }

    @Override
    public String toString() {
        return toByteString().toString();
    }

    @Override
    public String base64() {
        return toByteString().base64();
    }

    @Override
    public String hex() {
        return toByteString().hex();
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return toByteString().substring(beginIndex, endIndex);
    }

    @Override
    public byte[] toByteArray() {
        // size()
        byte[] result = new byte[directory[segments.length - 1]];
        // Copies each segment's slice into one array sized by the last total; each slice length is
        // the difference between consecutive totals.
        int length = segments.length;
        int s = 0;
        int pos = 0;
        while (s < length) {
            int segmentPos = directory[length + s];
            int nextSegmentOffset = directory[s];
            System.arraycopy(segments[s], segmentPos, result, pos, nextSegmentOffset - pos);
            s++;
            pos = nextSegmentOffset;
        }
        return result;
    }

    @Override
    public byte getByte(int pos) {
        // Rejects a pos outside 0 to size - 1 before the lookup.
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1L);
        int s = segmentIndex(pos);
        // Subtracts the segment's starting total and adds its array start; with totals 10 and 12,
        // pos 11 reads index 1 past segment 1's start.
        int offset = s == 0 ? 0 : directory[s - 1];
        return segments[s][(pos - offset) + directory[segments.length + s]];
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // A range that runs past this string returns false instead of throwing.
        if (offset < 0 || offset > size() - byteCount) {
            return false;
        }
        int s = segmentIndex(offset);
        int offset2 = otherOffset;
        while (byteCount > 0) {
            int segmentOffset = s == 0 ? 0 : directory[s - 1];
            // Each step ends at the current segment's end, which the expression reduces to
            // directory[s] - offset, so every later step begins on a segment boundary.
            int stepSize = Math.min(byteCount, (directory[s] - segmentOffset) + segmentOffset - offset);
            if (!other.rangeEquals(offset2, segments[s], (offset - segmentOffset) + directory[segments.length + s], stepSize)) {
                return false;
            }
            offset += stepSize;
            offset2 += stepSize;
            byteCount -= stepSize;
            s++;
        }
        return true;
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Also checks that the range fits inside the other array before comparing.
        if (offset < 0 || offset > size() - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        int s = segmentIndex(offset);
        int otherOffset2 = otherOffset;
        while (byteCount > 0) {
            int segmentOffset = s == 0 ? 0 : directory[s - 1];
            int stepSize = Math.min(byteCount, (directory[s] - segmentOffset) + segmentOffset - offset);
            if (!Util.arrayRangeEquals(segments[s], (offset - segmentOffset) + directory[segments.length + s], other, otherOffset2, stepSize)) {
                return false;
            }
            offset += stepSize;
            otherOffset2 += stepSize;
            byteCount -= stepSize;
            s++;
        }
        return true;
    }

    @Override
    void write(Buffer buffer) {
        int length = segments.length;
        int s = 0;
        int pos = 0;
        while (s < length) {
            int segmentPos = directory[length + s];
            int nextSegmentOffset = directory[s];
            // Wraps each slice in a new Segment whose limit is its start plus the slice length,
            // linking it into the buffer's circular list; no bytes are copied.
            Segment segment = new Segment(segments[s], segmentPos, (segmentPos + nextSegmentOffset) - pos, true, false);
            if (buffer.head == null) {
                segment.next = segment;
                segment.prev = segment;
                buffer.head = segment;
            } else {
                buffer.head.prev.push(segment);
            }
            s++;
            pos = nextSegmentOffset;
        }
        // After the loop pos equals the total byte count.
        buffer.size += pos;
    }

    @Override
    public String utf8() {
        return toByteString().utf8();
    }

    @Override
    public ByteString toAsciiLowercase() {
        return toByteString().toAsciiLowercase();
    }

    @Override
    public ByteString toAsciiUppercase() {
        return toByteString().toAsciiUppercase();
    }

    @Override
    public int size() {
        // The last running total is the byte count.
        return directory[segments.length - 1];
    }

    @Override
    public ByteString reverse() {
        return toByteString().reverse();
    }
}
