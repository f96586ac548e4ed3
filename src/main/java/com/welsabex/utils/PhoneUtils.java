/*
 * Accepts only an 11-character string of digits that starts with 1.
 */
package com.welsabex.utils;

import java.util.regex.Pattern;

public class PhoneUtils {
    private static final Pattern phonePattern = Pattern.compile("^[1][0-9]{10}$");

    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.length() == 11 && phonePattern.matcher(phone).matches();
    }
}
