package com.welsabex.support;

public final class TextValue{

    public final String value;

    public TextValue() {this("");}

    public TextValue(String value) {
        this.value = value;
    }
}
