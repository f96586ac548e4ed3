package com.welsabex.support;

/**
 * The PC refused the password. AccessException is the name FileServerClient throws it under.
 */
public class AuthException extends Exception {
}
