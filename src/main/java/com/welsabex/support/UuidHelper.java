/*
 * Returns a fresh random UUID in its standard hyphenated text form.
 */
package com.welsabex.support;

import java.util.UUID;

/**
 * Makes new random ids.
 */
public final class UuidHelper {

    private UuidHelper() {
    }

    public static String getUuid() {
        return UUID.randomUUID().toString();
    }
}
