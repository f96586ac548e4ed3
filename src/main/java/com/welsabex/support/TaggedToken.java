package com.welsabex.support;

/**
 * Tagged byte token
 * 
 *
 */
public class TaggedToken extends TaggedByte {
	/**
	 * The token of the object with tag.
	 */
	public final TaggedByte inner;

	/**
	 * Create a tagged token.
	 * 
	 * @param tag
	 *            The tag value for the token.
	 * @param token
	 *            The wrapped token
	 */
	public TaggedToken(final byte tag, final TaggedByte token) {
		// The tag is held by TaggedByte; the wrapped token is stored by reference.
		super(tag);
		inner = token;
	}
}
