/*
 * Checked exception with the fixed message "checksum". It is made only through create() because
 * the constructor is private.
 */
package com.welsabex.support;

/**
 * A barcode's check digit cannot be computed or does not match.
 */
public final class ChecksumException extends Exception {

    private ChecksumException() {
        super("checksum");
    }

    public static ChecksumException create() {
        return new ChecksumException();
    }
}
