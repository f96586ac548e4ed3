/*
 * Declares the stream source and a Scheme enum that classifies a URI by its prefix, ignoring case.
 */
package com.welsabex.support;

import java.io.InputStream;

/**
 * Opens the stream of an image URI; a failure is thrown unchecked.
 */
public interface ImageDownloader {

    InputStream getStream(String uri, Object extra);

    enum Scheme {
        HTTP("http"), HTTPS("https"), UNKNOWN("");

        private final String prefix;

        Scheme(String scheme) {
            prefix = scheme + "://";
        }

        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme scheme : values()) {
                    if (scheme != UNKNOWN && uri.toLowerCase(java.util.Locale.US).startsWith(scheme.prefix)) {
                        return scheme;
                    }
                }
            }
            return UNKNOWN;
        }
    }
}
