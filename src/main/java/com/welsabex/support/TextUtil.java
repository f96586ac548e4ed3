package com.welsabex.support;

public class TextUtil {
    public static boolean isEmpty(String text) {
        return TextCodec.isEmpty(text);
    }
}
