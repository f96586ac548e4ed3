package com.welsabex.support;

/**
 * The Data Matrix (ECC 200) symbol sizes and how many data codewords each holds.
 */
final class SymbolInfo {

    private static final SymbolInfo[] SYMBOLS = {
            new SymbolInfo(false, 10, 10, 3), new SymbolInfo(false, 12, 12, 5),
            new SymbolInfo(true, 18, 8, 5), new SymbolInfo(false, 14, 14, 8),
            new SymbolInfo(true, 32, 8, 10), new SymbolInfo(false, 16, 16, 12),
            new SymbolInfo(true, 26, 12, 16), new SymbolInfo(false, 18, 18, 18),
            new SymbolInfo(false, 20, 20, 22), new SymbolInfo(true, 36, 12, 22),
            new SymbolInfo(false, 22, 22, 30), new SymbolInfo(true, 36, 16, 32),
            new SymbolInfo(false, 24, 24, 36), new SymbolInfo(false, 26, 26, 44),
            new SymbolInfo(true, 48, 16, 49), new SymbolInfo(false, 32, 32, 62),
            new SymbolInfo(false, 36, 36, 86), new SymbolInfo(false, 40, 40, 114),
            new SymbolInfo(false, 44, 44, 144), new SymbolInfo(false, 48, 48, 174),
            new SymbolInfo(false, 52, 52, 204), new SymbolInfo(false, 64, 64, 280),
            new SymbolInfo(false, 72, 72, 368), new SymbolInfo(false, 80, 80, 456),
            new SymbolInfo(false, 88, 88, 576), new SymbolInfo(false, 96, 96, 696),
            new SymbolInfo(false, 104, 104, 816), new SymbolInfo(false, 120, 120, 1050),
            new SymbolInfo(false, 132, 132, 1304), new SymbolInfo(false, 144, 144, 1558),
    };

    private final boolean rectangular;
    private final int width;
    private final int height;
    private final int capacity;

    private SymbolInfo(boolean rectangular, int width, int height, int capacity) {
        this.rectangular = rectangular;
        this.width = width;
        this.height = height;
        this.capacity = capacity;
    }

    /**
     * @return the smallest symbol of the shape and within the sizes (either may be null) that
     * holds dataCodewords, or null if none does and fail is false
     * @throws IllegalArgumentException if none does and fail is true
     */
    static SymbolInfo lookup(int dataCodewords, ForceMode shape, SymbolSize minSize, SymbolSize maxSize, boolean fail) {
        for (SymbolInfo symbol : SYMBOLS) {
            if (shape == ForceMode.FORCE_SQUARE && symbol.rectangular
                    || shape == ForceMode.FORCE_RECTANGLE && !symbol.rectangular) {
                continue;
            }
            if (minSize != null && (symbol.width < minSize.width || symbol.height < minSize.height)) {
                continue;
            }
            if (maxSize != null && (symbol.width > maxSize.width || symbol.height > maxSize.height)) {
                continue;
            }
            if (dataCodewords <= symbol.capacity) {
                return symbol;
            }
        }
        if (fail) {
            throw new IllegalArgumentException("Can't find a symbol arrangement that matches the message. Data codewords: " + dataCodewords);
        }
        return null;
    }

    int getCapacity() {
        return capacity;
    }
}
