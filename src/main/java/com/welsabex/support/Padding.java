/*
 * Holds four integer side insets, exposed through getters only, with no setters or constructor
 * arguments.
 */
package com.welsabex.support;

public final class Padding {

	private int top;
	private int right;
	private int bottom;
	private int left;

	public int getBottom() {
		return bottom;
	}

	public int getRight() {
		return right;
	}

	public int getTop() {
		return top;
	}

	public int getLeft() {
		return left;
	}
}
