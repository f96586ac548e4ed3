package com.welsabex.support;

/**
 * The PC program's version does not match this app's; ErrorCodeException is the name it is
 * thrown under, with the code telling which side is too old.
 */
public class AccessDeniedException extends Exception {
}
