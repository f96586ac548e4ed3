package com.welsabex.support;

/**
 * The modules of an encoded barcode, read from zxing's matrix.
 */
public final class BitMatrix {

    private final com.google.zxing.common.BitMatrix matrix;

    BitMatrix(com.google.zxing.common.BitMatrix matrix) {
        this.matrix = matrix;
    }

    /**
     * @return true if the module at column x, row y is dark
     */
    public boolean get(int x, int y) {
        return matrix.get(x, y);
    }
}
