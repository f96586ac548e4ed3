package com.welsabex.support;

import java.nio.charset.StandardCharsets;

/**
 * Holds the state of one encoding pass over an ISO-8859-1 message.
 */
final class EncoderContext {

    private final String message;

    private ForceMode shape;
    private SymbolSize minSymbol;
    private SymbolSize maxSymbol;

    private final StringBuilder code;
    private int newEncodingMode;
    private SymbolInfo symbolInfo;
    private int trailingPad;
    int pos = 0;

    EncoderContext(String msg) {
        byte[] bytes = msg.getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0, c = bytes.length; i < c; i++) {
            char ch = (char) (bytes[i] & 0xff);
            if (ch == '?' && msg.charAt(i) != '?') {
                throw new IllegalArgumentException("Message contains characters outside ISO-8859-1 encoding.");
            }
            sb.append(ch);
        }
        this.message = sb.toString();
        this.shape = ForceMode.FORCE_NONE;
        this.code = new StringBuilder(msg.length());
        this.newEncodingMode = -1;
    }

    private int remainingChars() {
        return message.length() - trailingPad;
    }

    public void clearEncodingMode() {
        this.newEncodingMode = -1;
    }

    public boolean hasMoreChars() {
        return pos < remainingChars();
    }

    public char currentChar() {
        return message.charAt(pos);
    }

    public void ensureCapacityForCodewords() {
        ensureCapacity(getCodewordCount());
    }

    public void clearSymbolInfo() {
        this.symbolInfo = null;
    }

    public void setShape(ForceMode shape) {
        this.shape = shape;
    }

    public String getMessage() {
        return message;
    }

    public void setNewEncodingMode(int newMode) {
        this.newEncodingMode = newMode;
    }

    public int getNewEncodingMode() {
        return newEncodingMode;
    }

    public int getCodewordCount() {
        return code.length();
    }

    public StringBuilder getCodewords() {
        return code;
    }

    public void setSymbolSizes(SymbolSize minSymbol, SymbolSize maxSymbol) {
        this.minSymbol = minSymbol;
        this.maxSymbol = maxSymbol;
    }

    public int getRemainingCount() {
        return remainingChars() - pos;
    }

    public void writeChar(char c) {
        code.append(c);
    }

    public void writeString(String str) {
        code.append(str);
    }

    public void ensureCapacity(int capacity) {
        if (symbolInfo == null || capacity > symbolInfo.getCapacity()) {
            symbolInfo = SymbolInfo.lookup(capacity, shape, minSymbol, maxSymbol, true);
        }
    }

    public SymbolInfo getSymbolInfo() {
        return symbolInfo;
    }

    public void setTrailingPad(int padding) {
        this.trailingPad = padding;
    }
}
