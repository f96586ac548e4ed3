/*
 * Access-denied exception that carries a numeric error code in a public field for handlers to
 * read.
 */
package com.welsabex.support;

public class ErrorCodeException extends AccessDeniedException{
    private static final long serialVersionUID = 9103988604385663019L;
    public int errorCode;

    public ErrorCodeException(int errorCode) {
        this.errorCode = errorCode;
    }
}
