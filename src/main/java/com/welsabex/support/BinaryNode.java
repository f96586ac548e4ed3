/*
 * A byte value extended with left and right child references, so that tagged bytes can form a
 * binary tree.
 */
package com.welsabex.support;

public class BinaryNode extends TaggedByte {
    public final TaggedByte left;
    public final TaggedByte right;

    public BinaryNode(byte value, TaggedByte left, TaggedByte right) {
        super(value);
        this.left = left;
        this.right = right;
    }
}
