/*
 * An immutable URL holder with a web-socket flag; host() parses the URL again on every call.
 */
package com.welsabex.support;

import android.net.Uri;

/**
 * An HTTP request: its URL, and whether it opens a web socket.
 */
public final class Request {

    public final String url;
    public final boolean forWebSocket;

    public Request(String url, boolean forWebSocket) {
        this.url = url;
        this.forWebSocket = forWebSocket;
    }

    public String host() {
        return Uri.parse(url).getHost();
    }

    /**
     * Builder only stores the URL and has no build method, so callers read it back with getUrl.
     */
    public static class Builder {

        private String url;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public String getUrl() {
            return url;
        }
    }
}
