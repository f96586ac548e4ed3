/*
 * A single-value enum, so FIFO is the only order that can be chosen.
 */
package com.welsabex.support;

/**
 * The order in which queued image tasks run.
 */
public enum QueueProcessingType {
    FIFO
}
