/*
 * Holds a fetched response body as text that is already decoded, together with its Content-Type
 * value, and parses the charset out of that value. NetworkRequest uses ContentType.getCharset to
 * choose the decoding before building one of these. Subclasses then reach the text through
 * getEntity().getBody().
 */
package com.welsabex.support;

import java.nio.charset.Charset;

/**
 * The answer to a request: its body as text with its content type, read through getEntity().
 */
public final class NetworkResponse {

    private final Entity entity;

    public NetworkResponse(String body, String contentType) {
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
                // The parameter name is matched without regard to case, but no space is allowed
                // before "=", so "charset =utf-8" is not recognized.
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        // substring(8) drops the eight characters of "charset=", and quotes are
                        // stripped, so charset="UTF-8" gives UTF-8. A bad or unsupported name
                        // returns null instead of throwing.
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
