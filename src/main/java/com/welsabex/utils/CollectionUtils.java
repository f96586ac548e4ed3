/*
 * Null-tolerant emptiness checks for collections and maps, plus a shared Collator for the China
 * locale usable as a comparator.
 */
package com.welsabex.utils;

import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

public final class CollectionUtils {
    /**
     * Collator implements Comparator<Object>, so this sorts strings in China-locale order.
     */
    public static final Comparator<Object> chineseCollator = Collator.getInstance(Locale.CHINA);

    public static boolean isNotEmpty(Collection list) {
        return !isEmpty(list);
    }

    public static boolean isEmpty(Collection list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Map map) {
        return !isEmpty(map);
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }
}
