/*
 * A FilterInputStream subclass that overrides only skip; every other read goes straight to the
 * wrapped stream.
 */
package com.welsabex.support;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An HTTP stream whose skip goes on until it has skipped all it was asked, or reached the end:
 * a network stream may skip less than it could.
 */
public class WrappedHttpStream extends FilterInputStream {

    public WrappedHttpStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long total = 0;
        while (total < n) {
            long skipped = in.skip(n - total);
            // A skip of zero is ambiguous, so one byte is read to tell end of stream (-1, which
            // stops the loop) from a stall (counted as one byte skipped).
            if (skipped == 0) {
                if (read() < 0) {
                    break;
                }
                skipped = 1;
            }
            total += skipped;
        }
        return total;
    }
}
