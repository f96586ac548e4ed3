/*
 * Chooses how a shape is constrained: none, square, or rectangle.
 */
package com.welsabex.support;

public enum ForceMode {
    /** 不做控制 **/
    FORCE_NONE,
    /** 强制为1:1 **/
    FORCE_SQUARE,
    FORCE_RECTANGLE
}
