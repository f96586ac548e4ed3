/*
 * The check ignores case, so "post" and "Post" count as POST; null gives false.
 */
package com.welsabex.support;

public class HttpMethod {
    public static boolean isPost(String method) {
        return "POST".equalsIgnoreCase(method);
    }
}
