package com.welsabex.support;

import java.io.Serializable;

/**
 * Interface for Codec
 * 
 *
 */
public interface Codec<T extends Codec<?, ?>, F> extends Serializable {
	/**
	 * Encode the fields of the class into ByteSink.
	 * 
	 * @param sink
	 *            The ByteSink used to encoding data into.
	 * @throws CodecException
	 *             If anything goes wrong with the encoding.
	 */
	public void encode(ByteSink sink) throws CodecException;

	/**
	 * Decode the fields of the class from ByteSink.
	 * 
	 * @param sink
	 *            The ByteSink used to decoding data from.
	 * @throws CodecException
	 *             If anything goes wrong with the decoding.
	 */
	public void decode(ByteSink sink) throws CodecException;
}
