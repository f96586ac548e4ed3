package com.welsabex.support;

import com.welsabex.utils.Md5Utils;

/**
 * The handshake's answer: the lowercase hex MD5 of password + challenge (the PC program computes
 * the same).
 */
public class TextCodec {
    public static String encode(String text) {
        return Md5Utils.stringMd5(text);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
