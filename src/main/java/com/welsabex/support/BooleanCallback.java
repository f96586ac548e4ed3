/*
 * Single-method callback that delivers one boolean result.
 */
package com.welsabex.support;

public interface BooleanCallback {
    void onResult(boolean result);
}
