package com.welsabex.support;

import com.welsabex.http.HttpResponse2;

import java.util.Map;

/**
 * An API request whose callers read only the code and message; the data is the body as text.
 * Subclasses override onResponse, and onFailure or onError.
 */
public abstract class BaseHttpRequest extends ApiRequest<String> {

    public BaseHttpRequest(String method, String url, Map<String, String> params, String postBody) {
        super(method, url, params, postBody);
    }

    public NetworkRequest send() {
        return execute();
    }

    @Override
    protected void deliverResponse(HttpResponse<String> response, HttpResponse2 httpResponse2) {
        onResponse(response, httpResponse2);
    }

    @Override
    protected void deliverError(Exception error) {
        onFailure(error);
    }

    protected abstract void onResponse(HttpResponse<String> response, HttpResponse2 httpResponse2);

    protected void onFailure(Exception e) {
        onError(e);
    }

    /** Called by the default onFailure. */
    protected void onError(Exception e) {
    }

    @Override
    protected String parseData(String body) {
        return body;
    }
}
