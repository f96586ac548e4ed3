package com.welsabex.support;

import javax.annotation.Nullable;

/**
 * A pool of unused segments. All access is synchronized on the class.
 */
final class SegmentPool {
    /** Singly-linked list of segments. */
    @Nullable
    static Segment head;

    /** Total bytes in this pool. */
    static long byteCount;

    private SegmentPool() {
    }

    /**
     * Pops the head under the lock; when the pool is empty, a new segment is made outside it. Each
     * pooled segment counts as 8192 bytes.
     */
    static Segment take() {
        synchronized (SegmentPool.class) {
            if (head != null) {
                Segment result = head;
                head = result.next;
                result.next = null;
                byteCount -= 8192L;
                return result;
            }
        }
        return new Segment(); // Pool is empty.
    }

    static void recycle(Segment segment) {
        // Only unlinked segments may be pooled.
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        if (segment.shared) return; // This segment cannot be recycled.
        synchronized (SegmentPool.class) {
            // Caps the pool at 65536 / 8192 = 8 segments.
            if (byteCount + 8192L > 65536L) return; // Pool is full (64 KiB).
            byteCount += 8192L;
            segment.next = head;
            // Reset so a reused segment starts empty.
            segment.pos = segment.limit = 0;
            head = segment;
        }
    }
}
