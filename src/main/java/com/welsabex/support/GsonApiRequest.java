/*
 * Routes deliverResponse to onResponse and then onSuccess, and deliverError to onFailure and then
 * onError, so a subclass may override either layer. parseData unwraps the JSON body and hands it
 * to Json.fromJson with a type found by walking the class chain. The shorter constructors default
 * to GET, null params and no sub member.
 */
package com.welsabex.support;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsabex.http.ResponseStatus;
import com.welsabex.http.Json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * An API request whose data is read by Gson as T, the type argument of the (anonymous) subclass.
 * The data is the response's "data" member, and within it the member named sub when one is given.
 * Subclasses override onResponse or onSuccess, and onFailure or onError.
 */
public abstract class GsonApiRequest<T> extends ApiRequest<T> {
    private final String sub;

    public GsonApiRequest(String method, String url, Map<String, String> params, String sub) {
        super(method, url, params, null);
        this.sub = sub;
    }

    public GsonApiRequest(String url, Map<String, String> params, String sub) {
        this("GET", url, params, sub);
    }

    public GsonApiRequest(String url, Map<String, String> params) {
        this(url, params, null);
    }

    public GsonApiRequest(String url) {
        this(url, null);
    }

    public NetworkRequest send() {
        return execute();
    }

    @Override
    protected void deliverResponse(HttpResponse<T> response, ResponseStatus status) {
        onResponse(response, status);
    }

    @Override
    protected void deliverError(Exception error) {
        onFailure(error);
    }

    protected void onResponse(HttpResponse<T> response, ResponseStatus status) {
        onSuccess(response, status);
    }

    /** Called by the default onResponse. */
    protected void onSuccess(HttpResponse<T> response, ResponseStatus status) {
    }

    protected void onFailure(Exception e) {
        onError(e);
    }

    /** Called by the default onFailure. */
    protected void onError(Exception e) {
    }

    @Override
    protected T parseData(String body) {
        JsonElement element = JsonParser.parseString(body);
        // Only an object that has a "code" member is treated as an envelope; for
        // {"code":0,"data":{"gzh":{}}} the element becomes the "data" value, while an array or an
        // object without "code" is kept whole.
        if (element.isJsonObject() && ((JsonObject) element).has("code")) {
            element = ((JsonObject) element).get("data");
        }
        // sub is looked up only inside an object; a missing member gives null, and null is
        // returned below.
        if (sub != null && element != null && element.isJsonObject()) {
            element = ((JsonObject) element).get(sub);
        }
        // A JSON null at either level, or a missing member, yields a null result rather than an
        // error.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return Json.fromJson(element.toString(), dataType());
    }

    private Type dataType() {
        // Walks up from the runtime class until a superclass is written as GsonApiRequest<X>; for
        // new GsonApiRequest<UserInfo>(...){} the anonymous class's generic superclass gives
        // UserInfo.
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == GsonApiRequest.class) {
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        // Reached when no class in the chain names the type argument, for example a raw subclass;
        // the data is then parsed with Object.class as its type.
        return Object.class;
    }
}
