package com.welsabex.support;

/**
 * Encodes the message of an EncoderContext, from its position on, in one encoding mode.
 */
interface Transcoder {

    void encode(EncoderContext context);
}
