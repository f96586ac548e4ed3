/*
 * A single-method contract; each implementation chooses its own scheme and output length.
 */
package com.welsabex.support;

/**
 * Turns a key, such as an image URI, into a name usable as a file name.
 */
public interface Hasher {

    String hash(String data);
}
