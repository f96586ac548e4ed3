/*
 * Holds two byte arrays together; the constructor and getters pass the same array references
 * without copying.
 */
package com.welsabex.support;

final class ByteArrayPair {
	private final byte[] first;
	private final byte[] second;
	
	ByteArrayPair(byte[] first, byte[] second) {
		this.first = first;
		this.second = second;
	}


	public byte[] getFirst() {
		return first;
	}

	public byte[] getSecond() {
		return second;
	}

}
