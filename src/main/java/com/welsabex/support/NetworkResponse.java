package com.welsabex.support;

import java.nio.charset.Charset;

/**
 * What came back from the server: the body as text and its content type.
 */
public class NetworkResponse {
    private final int statusCode;
    private final Entity entity;

    public NetworkResponse(int statusCode, String body, String contentType) {
        this.statusCode = statusCode;
        this.entity = new Entity(body, new ContentType(contentType));
    }

    public int getStatusCode() {
        return statusCode;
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
