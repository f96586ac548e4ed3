package com.welsabex.support;

import java.nio.charset.Charset;

/**
 * The answer to a request: its status code and body. The client stack (Interceptor, Call) gives
 * the request and the body as a ResponseBody; the API requests read the body as text with its
 * content type through getEntity().
 */
public final class NetworkResponse {

    public final Request request;
    public final int code;
    public final ResponseBody body;
    private final Entity entity;

    public NetworkResponse(Request request, int code, ResponseBody body) {
        this.request = request;
        this.code = code;
        this.body = body;
        this.entity = null;
    }

    public NetworkResponse(int statusCode, String body, String contentType) {
        this.request = null;
        this.code = statusCode;
        this.body = null;
        this.entity = new Entity(body, new ContentType(contentType));
    }

    public Entity getEntity() {
        return entity;
    }

    public static class Entity {
        private final String body;
        private final ContentType contentType;

        Entity(String body, ContentType contentType) {
            this.body = body;
            this.contentType = contentType;
        }

        public String getBody() {
            return body;
        }

        public ContentType getContentType() {
            return contentType;
        }
    }

    /** A Content-Type header value such as "application/json; charset=utf-8". */
    public static class ContentType {
        private final String value;

        ContentType(String value) {
            this.value = value;
        }

        /** The charset the header names, or null. */
        public Charset getCharset() {
            if (value == null) {
                return null;
            }
            for (String part : value.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", ""));
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            return null;
        }
    }
}
