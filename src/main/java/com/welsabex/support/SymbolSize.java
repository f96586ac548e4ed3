package com.welsabex.support;

/**
 * A symbol's size in modules.
 */
public final class SymbolSize {

    final int width;
    final int height;

    public SymbolSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
