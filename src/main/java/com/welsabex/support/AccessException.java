package com.welsabex.support;

/**
 * The PC refused the password (same as AuthException).
 */
public class AccessException extends AuthException {
}
