/*
 * A minimal download API. getPrimaryProvider returns one shared Provider, request wraps a URL in a
 * Call without touching the network, and execute connects and returns a Response carrying the body
 * stream. Nothing here closes that stream or disconnects, so the caller owns it.
 */
package com.welsabex.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP providers that download files for the support library; the primary one is a plain
 * blocking GET over HttpURLConnection. A failed download throws UncheckedIOException.
 */
public class ProviderRegistry {
    private static final Provider primary = new Provider();

    public static Provider getPrimaryProvider() {
        return primary;
    }

    public static class Provider {
        public Call request(String url) {
            return new Call(url);
        }
    }

    public static class Call {
        private final String url;

        Call(String url) {
            this.url = url;
        }

        public Response execute() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Allows 15 s to connect and 30 s per read; a stall past either raises an
                // IOException that ends up as UncheckedIOException.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // Only status 200 passes; 204 or 206, for example, also throw, with a message such
                // as "HTTP 404 for " plus the URL.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
                }
                return new Response(conn.getInputStream());
            } catch (IOException e) {
                // The wrapping lets execute declare no checked exception; callers catch
                // UncheckedIOException and read its cause.
                throw new UncheckedIOException(e);
            }
        }
    }

    public static class Response {
        private final InputStream stream;

        Response(InputStream stream) {
            this.stream = stream;
        }

        /**
         * Returns the same object, so getResponseBody().getStream() and getStream() yield the same
         * stream.
         */
        public Response getResponseBody() {
            return this;
        }

        public InputStream getStream() {
            return stream;
        }
    }
}
