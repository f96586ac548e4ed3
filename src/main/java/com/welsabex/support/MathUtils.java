/*
 * Two numeric helpers: a logarithm in any base by change of base, and the straight-line distance
 * between two points.
 */
package com.welsabex.support;

public class MathUtils {

    /** The logarithm of x in the given base. */
    public static double logBase(double base, double x) {
        // For example, base 2 and x 8 give ln 8 / ln 2 = 3.
        return Math.log(x) / Math.log(base);
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x1 - x2, y1 - y2);
    }
}
