/*
 * Hashes a string to the decimal text of its Java hashCode, e.g. "a" gives "97".
 */
package com.welsabex.support;

public class HashCodeHasher implements Hasher {
	@Override // com.welsabex.support.Hasher
	public String hash(String content) {
		return String.valueOf(content.hashCode());
	}
}
