/*
 * Checked exception with empty, message-only and cause-only constructors.
 */
package com.welsabex.support;

/**
 * Encoding or decoding a Codec failed.
 */
public class CodecException extends Exception {

    public CodecException() {
    }

    public CodecException(String message) {
        super(message);
    }

    public CodecException(Throwable cause) {
        super(cause);
    }
}
