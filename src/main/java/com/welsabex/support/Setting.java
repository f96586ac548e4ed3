/*
 * A key/default pair whose get and set only forward to getValue and setValue, which subclasses
 * implement against their storage.
 */
package com.welsabex.support;

/**
 * A value kept in the preferences under a key, with a default.
 */
public abstract class Setting<T> {
    public final String key;
    public final T defValue;

    public Setting(String key, T defValue) {
        this.key = key;
        this.defValue = defValue;
    }

    public abstract T getValue();

    public abstract void setValue(T value);

    public T get() {
        return getValue();
    }

    public void set(T value) {
        setValue(value);
    }
}
