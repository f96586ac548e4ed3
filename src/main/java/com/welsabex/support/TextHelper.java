package com.welsabex.support;

/**
 * Text checks for the PC list.
 */
public class TextHelper {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
