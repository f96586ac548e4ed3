/*
 * Checked exception that only wraps an IOException as its cause, so the original stack trace stays
 * reachable through getCause.
 */
package com.welsabex.support;

import java.io.IOException;

/**
 * The PC could not be reached or the link broke. IoException is the name FileServerClient throws
 * it under.
 */
public class ConnectionException extends Exception {
    public ConnectionException(IOException cause) {
        super(cause);
    }
}
