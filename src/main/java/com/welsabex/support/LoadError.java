/*
 * Pairs an error category with the Throwable that caused it; both are fixed at construction.
 */
package com.welsabex.support;

public class LoadError {

    public enum ErrorKind {
        IO_ERROR,
        DECODING_ERROR,
        NETWORK_DENIED,
        OUT_OF_MEMORY,
        UNKNOWN
    }

    private final ErrorKind kind;
    private final Throwable cause;

    public LoadError(ErrorKind kind, Throwable cause) {
        this.kind = kind;
        this.cause = cause;
    }

}
