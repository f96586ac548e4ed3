/*
 * Wraps a raw content-type string and pulls out its charset parameter, falling back to a default
 * the caller gives.
 */
package com.welsabex.support;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * A content type such as "text/plain; charset=utf-8".
 */
public final class MediaType {

    private final String mediaType;

    public MediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * @return the charset the type names, or defaultValue if it names none or an unknown one
     */
    public Charset charset(Charset defaultValue) {
        for (String parameter : mediaType.split(";")) {
            // The split stops at the first "=", and a parameter without "=" is skipped. For
            // text/plain; charset="utf-8" the pair is charset and "utf-8", and the quotes are
            // removed below.
            String[] pair = parameter.trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().toLowerCase(Locale.US).equals("charset")) {
                try {
                    return Charset.forName(pair[1].trim().replace("\"", ""));
                } catch (IllegalArgumentException e) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    @Override
    public String toString() {
        return mediaType;
    }
}
