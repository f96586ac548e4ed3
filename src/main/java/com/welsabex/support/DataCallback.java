/*
 * Generic callback in which only onSuccess must be implemented. An implementation that overrides
 * neither failure method ignores failures.
 */
package com.welsabex.support;

/**
 * A result or a failure message. Callers report failures through onFailure or onError; a
 * callback implements one of them (onFailure passes on to onError).
 */
public interface DataCallback<T> {
    void onSuccess(T data);

    default void onFailure(String message) {
        onError(message);
    }

    default void onError(String message) {
    }
}
