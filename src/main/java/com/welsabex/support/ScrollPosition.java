/*
 * A plain mutable holder with public int fields and no validation.
 */
package com.welsabex.support;

/**
 * The first visible row of a listing and that row's top offset, as LocalFileListAdapter restores them.
 */
public class ScrollPosition {
	public int first;
	public int second;
}
