/*
 * A plain holder with public fields; code starts at -1, so a response that is never given a code
 * reads as -1.
 */
package com.welsabex.support;

/**
 * An API response: the raw body (token), its charset, the code and message, whether the data was
 * encrypted, and the parsed data.
 */
public class HttpResponse<T> {
    public String token;
    public String charset;
    public int code = -1;
    public String message;
    public String encrypt;
    public T data;
}
