/*
 * Mutable holder with one public field, which is zero until set.
 */
package com.welsabex.support;

/** When a backup was made, in epoch milliseconds. */
public class CreateTimeRecord {
    public long createTime;
}
