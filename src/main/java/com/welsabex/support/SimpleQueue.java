package com.welsabex.support;

import java.util.LinkedList;

/**
 * A linked list used as a queue.
 */
public class SimpleQueue<T> extends LinkedList<T> {
}
