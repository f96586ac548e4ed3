/*
 * uri cuts everything from the last underscore, so "a_b_100x200" and "a_b_50x50" both compare as
 * "a_b"; a key with no underscore is compared whole.
 */
package com.welsabex.support;

import java.util.Comparator;

/**
 * Memory-cache keys are "uri_WIDTHxHEIGHT"; keys of the same URI at other sizes compare equal.
 */
final class KeyComparatorFactory {

    private KeyComparatorFactory() {
    }

    static Comparator<String> createDefault() {
        return new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return uri(a).compareTo(uri(b));
            }

            private String uri(String key) {
                int end = key.lastIndexOf('_');
                return end < 0 ? key : key.substring(0, end);
            }
        };
    }
}
