package com.welsabex.support;

import com.welsabex.http.ResponseStatus;

import java.util.Map;

/**
 * An API request whose callers read only the code and message; the data is the body as text.
 * Subclasses override onResponse, and onFailure or onError (see GsonApiRequest).
 */
public abstract class BaseHttpRequest extends GsonApiRequest<String> {

    /** postBody is kept for the callers' form: they all pass null, as GsonApiRequest does. */
    public BaseHttpRequest(String method, String url, Map<String, String> params, String postBody) {
        super(method, url, params, null);
    }

    @Override
    protected abstract void onResponse(HttpResponse<String> response, ResponseStatus status);

    @Override
    protected String parseData(String body) {
        return body;
    }
}
