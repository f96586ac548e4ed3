package com.welsabex.support;

/**
 * Cloneable is a marker here; no clone method is declared.
 */
public interface ConfigSource extends Cloneable {
    boolean isEnabled();

    NetworkResponse getConfig();
}
