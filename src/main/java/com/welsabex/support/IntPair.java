/*
 * Both fields start at zero and are set directly by callers.
 */
package com.welsabex.support;

/**
 * A mutable pair of ints; PcFileListAdapter keeps a list's first visible row and its top offset in one.
 */
public class IntPair {
	public int first;
	public int second;
}
