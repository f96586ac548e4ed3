/*
 * A node in the doubly linked ring that Buffer uses; pos and limit bound the readable bytes inside
 * data.
 */
package com.welsabex.support;

/**
 * A piece of a Buffer: bytes data[pos..limit) in a circular list of segments. A shared segment's
 * array is also read elsewhere, so it is never written to or pooled; only the owner of an array
 * may append to it.
 */
final class Segment {

    static final int SIZE = 8192;

    final byte[] data;
    int pos;
    int limit;
    boolean shared;
    boolean owner;
    Segment next;
    Segment prev;

    /**
     * A fresh segment owns a new 8192-byte array and starts empty, with pos and limit at 0.
     */
    Segment() {
        data = new byte[SIZE];
        owner = true;
    }

    Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    /**
     * Links segment after this one.
     *
     * @return segment
     */
    Segment push(Segment segment) {
        // this must already be in a ring, where a lone segment links to itself; while next is
        // still null, next.prev throws.
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }

    /**
     * Unlinks this segment.
     *
     * @return the segment after it, or null if it was the only one
     */
    Segment pop() {
        // A lone segment's next is itself, so null tells the caller the ring is now empty.
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        // The links are cleared so the detached segment keeps no references into the ring.
        next = null;
        prev = null;
        return result;
    }
}
