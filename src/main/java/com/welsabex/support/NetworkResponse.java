package com.welsabex.support;

/**
 * The answer to a Request: its status code and body.
 */
public final class NetworkResponse {

    public final Request request;
    public final int code;
    public final ResponseBody body;

    public NetworkResponse(Request request, int code, ResponseBody body) {
        this.request = request;
        this.code = code;
        this.body = body;
    }
}
