package com.welsabex.support;

/**
 * What a Codec encodes its fields into and decodes them from.
 */
public interface ByteSink {
}
