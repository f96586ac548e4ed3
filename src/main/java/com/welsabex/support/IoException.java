/*
 * Wraps a java.io.IOException so callers can catch it as a ConnectionException.
 */
package com.welsabex.support;

import java.io.IOException;

/**
 * The PC could not be reached or the link broke (same as ConnectionException).
 */
public class IoException extends ConnectionException {
    public IoException(IOException cause) {
        super(cause);
    }
}
