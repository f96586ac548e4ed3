/*
 * Unchecked carrier for one or more IOExceptions: the first is the cause, each later one is
 * attached to it as suppressed through HttpHelper, and the most recent is also kept separately.
 */
package com.welsabex.support;

import java.io.IOException;

public final class WrappedIOException extends RuntimeException {

    private IOException firstException, lastException;

    public WrappedIOException(IOException exception) {
        super(exception);
        firstException = lastException = exception;
    }

    public void addSuppressed(IOException exception) {
        HttpHelper.addSuppressed(firstException, exception);
        lastException = exception;
    }

    public IOException getFirstException() {
        return firstException;
    }

    public IOException getLastException() {
        return lastException;
    }
}
