/*
 * Stateless package-private helpers: quiet closing, charset detection from a byte order mark,
 * US-locale formatting and a wrapper for adding a suppressed exception.
 */
package com.welsabex.support;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Helpers of the HTTP classes.
 */
final class HttpHelper {

    static final Charset UTF_8 = StandardCharsets.UTF_8;

    private static final byte[] UTF_8_BOM = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
    private static final byte[] UTF_16_BE_BOM = {(byte) 0xfe, (byte) 0xff};
    private static final byte[] UTF_16_LE_BOM = {(byte) 0xff, (byte) 0xfe};

    private HttpHelper() {
    }

    static void closeQuietly(Closeable closeable) {
        // Null is ignored; runtime exceptions from close are rethrown and only checked ones are
        // swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * A byte order mark at the start of the source names its charset and is skipped; without one
     * the charset is the given one.
     */
    static Charset detectCharset(SourceStream source, Charset charset) {
        // The matched mark's bytes are skipped so decoding starts at the first character; when
        // none matches, nothing is consumed and the caller's charset is kept.
        if (source.startsWith(UTF_8_BOM)) {
            source.skip(UTF_8_BOM.length);
            return UTF_8;
        }
        if (source.startsWith(UTF_16_BE_BOM)) {
            source.skip(UTF_16_BE_BOM.length);
            return StandardCharsets.UTF_16BE;
        }
        if (source.startsWith(UTF_16_LE_BOM)) {
            source.skip(UTF_16_LE_BOM.length);
            return StandardCharsets.UTF_16LE;
        }
        return charset;
    }

    static String format(String format, Object... args) {
        // Locale.US keeps number formatting the same on every device locale, so %.1f of 1.5 gives
        // "1.5", not "1,5".
        return String.format(Locale.US, format, args);
    }

    static void addSuppressed(Throwable e, IOException suppressed) {
        e.addSuppressed(suppressed);
    }
}
